/*
 * Converts a note file to the newer format on a background thread that talks to the UI only
 * through uiHandler messages. After each question the thread blocks on lockObj until the UI side
 * calls notify. Each step sends a code from TnxUiHandler in turn: unsupported or too-new headers
 * end with MSG_EXCEPTION, then come the password prompt and the output or overwrite question, then
 * MSG_CONVERT, and finally MSG_CONVERSIONDONE once the thread is woken again. The thread reads the
 * public newPwd and newFileUri fields after those waits, so they must be set before lockObj is
 * notified.
 */
package com.briderio.tnxops;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.OpenableColumns;

import com.briderio.trenotes.R;
import com.briderio.trenotes.exceptions.VersionNotSupportedException;

import java.io.File;
import java.io.IOException;

public class TnxConverterFragment extends LongOpFragment
{
    /**
     * The thread puts this into MSG_CONVERT and reads it only after the waits, so it is still null
     * if nothing assigned it.
     */
    public String newPwd = null;
    /**
     * Output location for the Uri-based flow; it is dereferenced after the output-file wait, so it
     * must be non-null by then.
     */
    public Uri newFileUri = null;
    /**
     * Built by convertToLatestKitkat but started only in onAttach.
     */
    private Thread convertThread = null;

    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Starting the thread here means its getActivity() calls run against an attached activity.
        if (convertThread != null)
            convertThread.start();
    }

    /**
     * Uri-based variant: it only prepares the conversion thread and leaves the start to onAttach,
     * so it has to be called before the fragment is attached.
     */
    public void convertToLatestKitkat(Uri fileUri)
    {
        // Started once the fragment gets attached
        convertThread = new Thread(new Runnable()
        {
            public void run()
            {
                DataFile df = new DataFile();

                try
                {
                    try
                    {
                        df.loadHeader(getActivity(), fileUri);

                        // Only note type 0 is converted; any other type reports notenotsupport and
                        // stops.
                        if (df.noteType != 0)
                        {
                            uiHandler.sendMessage(createErrorMsg(R.string.notenotsupport));
                            return;
                        }
                    }
                    catch (VersionNotSupportedException vnse)
                    {
                        uiHandler.sendMessage(createErrorMsg(R.string.filetoonew));
                        return;
                    }
                    finally
                    {
                        // The header reader is closed on every path, including both early returns,
                        // before any waiting begins.
                        df.close();
                    }


                    // Prompt for Password
                    if (df.password != null)
                    {
                        Message msg = uiHandler.obtainMessage(TnxUiHandler.MSG_PROMPTPWD);
                        Bundle mData = new Bundle();

                        mData.putByteArray("Password", df.password);

                        msg.setData(mData);
                        uiHandler.sendMessage(msg);

                        // Wait for UI to get password from user
                        synchronized (lockObj)
                        {
                            lockObj.wait();
                        }

                        // lastAskAnswer is read after waking, so the UI must set it before
                        // notifying; false ends the thread with no message.
                        if (lastAskAnswer == false)
                            return;    // Give up if they don't want to provide password
                    }

                    // Get display name of the source file to suggest the output filename
                    String sourceName = "";
                    Cursor nameCursor = getActivity().getContentResolver().query(fileUri, null, null, null, null, null);
                    try
                    {
                        // The provider's DISPLAY_NAME is preferred, a file: Uri falls back to the
                        // last segment of its path, and any other case leaves the name empty.
                        if (nameCursor != null && nameCursor.moveToFirst())
                        {
                            sourceName = nameCursor.getString(nameCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        } else if (fileUri.getScheme().equals("file"))
                        {
                            sourceName = new File(fileUri.getPath()).getName();
                        }
                    }
                    finally
                    {
                        if (nameCursor != null)
                            nameCursor.close();
                    }

                    // Ask the UI for the output file
                    Message msg = uiHandler.obtainMessage(TnxUiHandler.MSG_ASKOVERWRITE);
                    Bundle outB = new Bundle();
                    // Every ".tnx" in the name becomes ".tndx", so "notes.tnx" is offered as
                    // "notes.tndx"; an empty name or one without ".tnx" is sent unchanged.
                    outB.putString("Filename", sourceName.replace(".tnx", ".tndx"));
                    msg.setData(outB);
                    uiHandler.sendMessage(msg);

                    // Wait for UI to get answer from user
                    synchronized (lockObj)
                    {
                        // No answer flag is checked after this wait; the thread goes straight on
                        // to MSG_CONVERT using newFileUri.
                        lockObj.wait();
                    }

                    // Start the converting dialog!
                    msg = uiHandler.obtainMessage(TnxUiHandler.MSG_CONVERT);
                    outB = new Bundle();
                    // Source and destination travel as Uri strings, and newPwd may be null.
                    outB.putString("Filename", fileUri.toString());
                    outB.putString("Password", newPwd);
                    outB.putString("OutputFilename", newFileUri.toString());
                    msg.setData(outB);
                    uiHandler.sendMessage(msg);

                    // Wait for conversion to finish then send off the message
                    synchronized (lockObj)
                    {
                        lockObj.wait();
                    }

                    // Completion is reported with the output Uri, not the source.
                    msg = uiHandler.obtainMessage(TnxUiHandler.MSG_CONVERSIONDONE);
                    outB = new Bundle();
                    outB.putString("Filename", newFileUri.toString());
                    msg.setData(outB);
                    uiHandler.sendMessage(msg);
                }
                catch (InterruptedException ie)
                {
                    // Both kinds of failure reach the UI as an ErrorMessage string taken from
                    // getMessage().
                    uiHandler.sendMessage(createErrorMsg(ie.getMessage()));
                }
                catch (IOException ioe)
                {
                    uiHandler.sendMessage(createErrorMsg(ioe.getMessage()));
                }
            }
        });
    }

    /**
     * Path-based variant: it starts its thread at once and derives the output path by replacing
     * ".tnx" with ".tndx" in the input path.
     */
    public void convertToLatest(final String tnxFile)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                DataFile df = new DataFile();
                df.filename = tnxFile;

                try
                {
                    try
                    {
                        // The path is wrapped as a file: Uri so that one header loader serves both
                        // variants.
                        df.loadHeader(getActivity(), Uri.fromFile(new File(tnxFile)));

                        if (df.noteType != 0)
                        {
                            uiHandler.sendMessage(createErrorMsg(R.string.notenotsupport));
                            return;
                        }
                    }
                    catch (VersionNotSupportedException vnse)
                    {
                        uiHandler.sendMessage(createErrorMsg(R.string.filetoonew));
                        return;
                    }
                    finally
                    {
                        df.close();
                    }

                    // See if newFilename exist, and ask for overwrite
                    File outFile = new File(df.filename.replace(".tnx", ".tndx"));
                    // The overwrite question is asked only when the derived file already exists,
                    // and here it comes before the password prompt; a false answer stops the
                    // thread silently.
                    if (outFile.exists())
                    {
                        Message msg = uiHandler.obtainMessage(TnxUiHandler.MSG_ASKOVERWRITE);
                        Bundle outB = new Bundle();
                        outB.putString("Filename", outFile.getAbsolutePath());
                        msg.setData(outB);
                        uiHandler.sendMessage(msg);

                        // Wait for UI to get answer from user
                        synchronized (lockObj)
                        {
                            lockObj.wait();
                        }

                        if (lastAskAnswer == false)
                            return;    // Give up if they don't want to overwrite
                    }

                    // Prompt for Password
                    if (df.password != null)
                    {
                        Message msg = uiHandler.obtainMessage(TnxUiHandler.MSG_PROMPTPWD);
                        Bundle outB = new Bundle();
                        outB.putByteArray("Password", df.password);
                        msg.setData(outB);
                        uiHandler.sendMessage(msg);

                        // Wait for UI to get password from user
                        synchronized (lockObj)
                        {
                            lockObj.wait();
                        }

                        if (lastAskAnswer == false)
                            return;    // Give up if they don't want to provide password
                    }

                    // Start the converting dialog!
                    Message msg = uiHandler.obtainMessage(TnxUiHandler.MSG_CONVERT);
                    Bundle outB = new Bundle();
                    // No OutputFilename key is added, so TnxUiHandler hands onConvert a null
                    // output name in this variant.
                    outB.putString("Filename", df.filename);
                    outB.putString("Password", newPwd);
                    msg.setData(outB);
                    uiHandler.sendMessage(msg);

                    // Wait for conversion to finish then send off the message
                    synchronized (lockObj)
                    {
                        lockObj.wait();
                    }

                    msg = uiHandler.obtainMessage(TnxUiHandler.MSG_CONVERSIONDONE);
                    outB = new Bundle();
                    // The path is recomputed the same way as for the overwrite check, so
                    // "notes/a.tnx" is reported as "notes/a.tndx".
                    outB.putString("Filename", df.filename.replace(".tnx", ".tndx"));
                    msg.setData(outB);
                    uiHandler.sendMessage(msg);
                }
                catch (InterruptedException ie)
                {
                    uiHandler.sendMessage(createErrorMsg(ie.getMessage()));
                }
                catch (IOException ioe)
                {
                    uiHandler.sendMessage(createErrorMsg(ioe.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Puts a text error under the ErrorMessage key; TnxUiHandler checks for that key to choose the
     * String overload of onException.
     */
    protected Message createErrorMsg(String errorString)
    {
        // Message.obtain(uiHandler) takes a pooled message that is already targeted at uiHandler.
        Message msg = Message.obtain(uiHandler);

        msg.what = TnxUiHandler.MSG_EXCEPTION;

        Bundle outB = new Bundle();

        outB.putString("ErrorMessage", errorString);

        msg.setData(outB);

        return msg;
    }

    /**
     * Puts a string resource id under ErrorID, which the handler uses only when ErrorMessage is
     * absent.
     */
    protected Message createErrorMsg(int errorId)
    {
        Message msg = Message.obtain(uiHandler);

        msg.what = TnxUiHandler.MSG_EXCEPTION;

        Bundle outB = new Bundle();

        outB.putInt("ErrorID", errorId);

        msg.setData(outB);

        return msg;
    }
}
