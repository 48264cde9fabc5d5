/*
 * Hosts a Textile note editor with a live HTML preview: every change to the EditText is parsed as
 * Textile by the WikiText MarkupParser and loaded into a WebView. Formatting commands arrive by
 * two paths that share one menu resource and the colour, list and URL dialogs. The options menu
 * inserts markup at the cursor, and the selection ActionMode wraps or rewrites the selected text.
 * Picking a tree item for a link is an activity round trip, so the selection and a context-mode
 * flag are kept in fields and saved state until onActivityResult uses them. Save puts the text in
 * a result Intent for the host activity, which is then finished.
 */
package com.briderio.textileeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.briderio.trenotes.MainApplication;
import com.briderio.trenotes.PickTreeitemActivity;
import com.briderio.trenotes.R;
import com.briderio.trenotes.StdItem2;

import java.io.InputStreamReader;
import java.io.StringWriter;

import org.eclipse.mylyn.wikitext.core.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.core.parser.builder.HtmlDocumentBuilder;
import org.eclipse.mylyn.wikitext.textile.core.TextileLanguage;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The host must be an AppCompatActivity, because onActivityCreated casts to it for the action bar;
 * its Intent may carry an "ItemID" long and a "Note" string.
 */
public class TextileEditFragment extends Fragment {
    /**
     * Request code that marks results from PickTreeitemActivity; onActivityResult passes any other
     * code to the base class.
     */
    private final static int ADDITEMDLG = 500;
    /**
     * Each list marker is a prefix of this string of length indent + 1, so indent values 0 to 5
     * give one to six '*' characters and larger values make substring throw.
     */
    private static final String LISTLEVELS = "******";
    /**
     * Same prefix scheme as LISTLEVELS, with '#' for numbered lists.
     */
    private static final String NUMLISTLEVELS = "######";
    private EditText editor;
    /**
     * True only between choosing the item-link command in the selection ActionMode and the
     * matching result; it tells onActivityResult to wrap the remembered selection rather than
     * insert at the cursor.
     */
    private boolean isContextMode = false;
    /**
     * Selection bounds captured when that command starts, since the picker activity takes over the
     * screen before the result comes back; -1 until then. They may be in either order, so readers
     * take min and max.
     */
    private int startSel = -1, endSel = -1;


    /**
     * Needs the view from onCreateView, which is absent when there is no container, so the early
     * return leaves the fragment inert. A fresh start reads the item and note from the activity
     * Intent; a restore reads the flag, selection and item ID written by onSaveInstanceState.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getView() == null)
            return;

        setHasOptionsMenu(true);
        ActionBar actionbar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if(actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        StdItem2 item = null;
        if(savedInstanceState == null) {
            Intent intent = getActivity().getIntent();
            // -1 means no tree item: the header row is hidden and item stays null, so setupDisplay
            // skips the header fields.
            if (intent.getLongExtra("ItemID", -1) == -1)
                getView().findViewById(R.id.HeaderLayout).setVisibility(View.GONE);
            else
                item = MainApplication.getInstance().state.file.findItemByID(intent.getLongExtra("ItemID", -1));
            setupDisplay(item, intent.getStringExtra("Note"));
        } else {
            isContextMode = savedInstanceState.getBoolean("ContextMode");
            startSel = savedInstanceState.getInt("SelectionStart");
            endSel = savedInstanceState.getInt("SelectionEnd");
            if (savedInstanceState.getLong("ItemID", -1) == -1)
                getView().findViewById(R.id.HeaderLayout).setVisibility(View.GONE);
            // The note is passed as null so the editor contents are left as they are; an ID of -1
            // still goes to findItemByID, and setupDisplay fills the header only if a non-null
            // item comes back.
            setupDisplay(MainApplication.getInstance().state.file.findItemByID(savedInstanceState.getLong("ItemID")),null);
            // Draws the preview for whatever the editor holds now, since no note is set here to
            // fire the TextWatcher.
            refreshPreview();
        }
    }

    /**
     * Initialise the display elements of the activity UI
     * @param item The treeItem for the item to be edited (if any)
     * @param note The text to be edited, or null to leave the editor unchanged
     */
    private void setupDisplay(StdItem2 item, String note) {
        // The header shows the item's icon, its name and its bold and italic flags.
        if(item!= null) {
            ((ImageView) getView().findViewById(R.id.HeaderImg))
                    .setImageResource(MainApplication.getInstance().images.getImageByID(item.iconID));
            TextView tv = getView().findViewById(R.id.HeaderText);
            if(item.bold)
                tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.BOLD);
            // Asking for ITALIC alone would replace the bold style just applied, so a bold italic
            // item asks for BOLD_ITALIC.
            if(item.italic)
                tv.setTypeface(tv.getTypeface(), item.bold ? android.graphics.Typeface.BOLD_ITALIC : android.graphics.Typeface.ITALIC);
            tv.setText(item.getName());
        }

        editor = (EditText)getView().findViewById(R.id.NoteEdit);
        // The custom callback makes a text selection open SelectionActions with the formatting
        // commands.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                //useful in API 11 and above
            editor.setCustomSelectionActionModeCallback(new SelectionActions());

        // Every edit re-renders the whole document through refreshPreview, including setText below
        // and markup inserted by the commands.
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshPreview();
            }
        });
        // The watcher is registered before this, so setting the note also produces the first
        // preview.
        if(note != null)
            editor.setText(note);
        // The preview only shows rendered HTML, so scripting, form-data saving and zoom are turned
        // off.
        WebSettings webSettings = ((WebView)getView().findViewById(R.id.editView)).getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no container there is nothing to attach to; onActivityCreated then sees a null view
        // and returns early.
        if (container == null)
            return null;
        else
            return inflater.inflate(R.layout.textileedit, container, false);
    }

    /**
     * Just prior to the activity being parked, save out the activity state from a call-back from
     * the base class.
     * @param savedInstanceState - the bundle to receive the state
     */
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The ID is read from the activity Intent, not from a field, so it matches the value used
        // at first creation; it is -1 when the Intent has none.
        savedInstanceState.putLong("ItemID", getActivity().getIntent().getLongExtra("ItemID", -1));
        savedInstanceState.putBoolean("ContextMode", isContextMode);
        savedInstanceState.putInt("SelectionStart", startSel);
        savedInstanceState.putInt("SelectionEnd", endSel);
    }

    /**
     * Initialise the activity menu.
     * @param menu The menu to inflate
     * @param inflater The inflater for the menu
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
       // The same menu resource is inflated for the selection ActionMode, so both paths offer the
       // same commands.
       inflater.inflate(R.menu.textileedit, menu);
    }

    /**
     * Allowance for individual reactions to selections on the options menu
     * @param item the item clicked by the user
     * @return true if processed OK
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Commands here have no selection to work on, so they insert markup at getSelectionStart
        // and, where useful, move the cursor into it; returning true marks the item as handled.
        switch(item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.bold:
                insertModifier("**");
                break;
            case R.id.italic:
                insertModifier("__");
                break;
            case R.id.underline:
                insertModifier("+");
                break;
            case R.id.superscript:
                insertModifier("^");
                break;
            case R.id.subscript:
                insertModifier("~");
                break;
            case R.id.strikeout:
                insertModifier("-");
                break;
            case R.id.h1:
                // The heading prefix goes in at the cursor, and text typed after it becomes the
                // heading.
                editor.getText().insert(editor.getSelectionStart(),"h1. ");
                break ;
            case R.id.h2:
                editor.getText().insert(editor.getSelectionStart(),"h2. ");
                break ;
            case R.id.h3:
                editor.getText().insert(editor.getSelectionStart(),"h3. ");
                break ;
            case R.id.h4:
                editor.getText().insert(editor.getSelectionStart(),"h4. ");
                break ;
            case R.id.h5:
                editor.getText().insert(editor.getSelectionStart(),"h5. ");
                break ;
            case R.id.h6:
                editor.getText().insert(editor.getSelectionStart(),"h6. ");
                break ;
            case R.id.colour:
                showColourDialog(false);
                break;
            case R.id.code:
                insertModifier("@");
                break;
            case R.id.highlight:
                editor.getText().insert(editor.getSelectionStart(),"%{color:black; background-color:yellow}%");
                //put the edit cursor inside the highlight modifer, so we can start typing
                editor.setSelection(editor.getSelectionStart() - 1);
                break;
            case R.id.insitemlink:
                Intent link = new Intent();
                link.putExtra("MultiSelect", false);
                link.putExtra("Title", getString(R.string.selitemlink));
                link.setClass(getActivity(), PickTreeitemActivity.class);
                // The chosen item arrives in onActivityResult; isContextMode stays false on this
                // path, so a bare link is inserted there.
                startActivityForResult(link, ADDITEMDLG );
                break;
            case R.id.insurllink:
                // The cursor and buffer are captured now because the dialog answers later; the
                // result goes in at this position as "text":link.
                final int start = editor.getSelectionStart();
                final Editable buffer = editor.getText();
                AddUrlDialog.showDialog(getFragmentManager(),"", new AddUrlDialog.OnAddUrlListener() {
                    @Override
                    public void onAddUrl(String urlText, String urlLink) {
                        buffer.insert(start,
                                String.format("\"%s\":%s",urlText, urlLink));
                    }
                });
                break ;
            case R.id.ul:
                DefineListDialog.showDialog(getFragmentManager(), getString(R.string.ul), true, new DefineListDialog.DefineListListener() {
                    @Override
                    public void onOK(int itemNumbers, int indent) {
                        // Builds itemNumbers empty bullet lines, each of indent + 1 '*' markers
                        // and a space, ready for typing.
                        StringBuilder stringbuilder = new StringBuilder();
                        for(int i = 0; i < itemNumbers; i++) {
                            stringbuilder.append(LISTLEVELS.substring(0, indent + 1));
                            stringbuilder.append(" \n");
                        }
                        editor.getText().insert(editor.getSelectionStart(), stringbuilder.toString());
                        // Example for itemNumbers 3, indent 1: each line is "** \n", so 12
                        // characters go in at cursor c and the cursor lands at c + 12; subtracting
                        // 12 and adding 2 + 1 puts it at c + 3, just after the first "** ".
                        editor.setSelection(editor.getSelectionStart()
                                - stringbuilder.length()
                                + LISTLEVELS.substring(0, indent + 1).length()
                                + 1);
                        // force a redraw of the cursor position, otherwise the keyboard disappears
                        editor.requestFocus();
                    }
                });
                break ;
            case R.id.ol:
                DefineListDialog.showDialog(getFragmentManager(), getString(R.string.ol), true, new DefineListDialog.DefineListListener() {
                    @Override
                    public void onOK(int itemNumbers, int indent) {
                        // Same layout as the bullet list with '#' markers; with indent 0 and two
                        // items, "# \n# \n" is inserted and the cursor ends two characters in,
                        // after the first "# ".
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < itemNumbers; i++) {
                            builder.append(NUMLISTLEVELS.substring(0, indent + 1));
                            builder.append(" \n");
                        }
                        editor.getText().insert(editor.getSelectionStart(), builder.toString());
                        editor.setSelection(editor.getSelectionStart()
                                - builder.length()
                                + NUMLISTLEVELS.substring(0, indent + 1).length()
                                + 1);
                        // force a redraw of the cursor position, otherwise the keyboard disappears
                        editor.requestFocus();
                    }
                });
                break;
            // Cancel and Save both end the activity; only Save puts the text in the result, via
            // save().
            case R.id.CancelBtn:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
            case R.id.SaveBtn:
                save();
                getActivity().finish();
                break;
            default:
                // Unhandled items go to the base class, which returns its own answer instead of
                // true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Insert a link to the tree item picked by the user, either wrapping the saved selection
     * or at the cursor.
     * @param requestCode integer code - determines action to be taken
     * @param resultCode integer code - determines outcome of the request
     * @param data Intent containing further parameters to action
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and a cancelled picker, go to the base class unchanged.
        if (requestCode == ADDITEMDLG  && resultCode ==  Activity.RESULT_OK) {
            if(isContextMode) {
                // Cleared first so a later picker result from the menu path inserts at the cursor
                // again.
                isContextMode = false;
                String wrapper = "\"";
                CharSequence concat = editor.getText().subSequence(Math.min(startSel, endSel), Math.max(startSel, endSel));
                concat = wrapper + concat + "\"";
                // A missing SelectedID extra puts -1 in the link.
                concat = concat + String.format(":tnlink://%d", data.getLongExtra("SelectedID", -1));
                editor.getText().replace(Math.min(startSel, endSel), Math.max(startSel, endSel), concat);
            } else {
                CharSequence link = String.format("tnlink://%d", data.getLongExtra("SelectedID", -1));
                editor.getText().insert(editor.getSelectionStart(), link);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Insert the supplied modifier twice at the cursor and place the cursor between the two.
     * @param modifier the modifier string to be used
     */
    private void insertModifier(String modifier) {
        // Example: "**" at cursor 10 inserts "****" and leaves the cursor at 14; moving back by
        // the modifier length puts it at 12, between the two pairs.
        editor.getText().insert(editor.getSelectionStart(),
                String.format("%s%s", modifier, modifier));
        //put the edit cursor between the 2 modifer characters, so we can start typing anything
        editor.setSelection(editor.getSelectionStart() - modifier.length());
    }

    /**
     * Set up and show the Colour picker dialog
     * Used for both the ActionMode.Callback and the menu sequences.
     * @param acModeActive True if an ActionMode selection is active
     */
    private void showColourDialog(final boolean acModeActive) {
        // Opens on black. The flag is final because the listener reads it later, when the dialog
        // closes.
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), Color.BLACK, false,
            new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    // Only the red, green and blue bytes are used; red 255, green 128 and blue 0
                    // give "{color: #FF8000}".
                    String colourVal = String.format("{color: #%02X%02X%02X}",
                            Color.red(color), Color.green(color), Color.blue(color));
                    // The selection is read when OK is pressed, not when the dialog opened. With a
                    // selection the range becomes "%{color: #FF8000}word%", a styled inline span;
                    // otherwise only the bare style block goes in at the cursor.
                    if(acModeActive) {
                        int startSel = editor.getSelectionStart(), endSel = editor.getSelectionEnd();
                        Editable edit = editor.getText();
                        CharSequence sel = edit.subSequence(Math.min(startSel, endSel), Math.max(startSel, endSel));
                        edit.replace(Math.min(startSel, endSel), Math.max(startSel, endSel),
                                String.format("%%%s%s%%", colourVal, sel));
                    } else
                        editor.getText().insert(editor.getSelectionStart(), colourVal);
                }
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {}

                @Override
                public void onDefault(AmbilWarnaDialog dialog) {}
        });
        dialog.show();
    }

    /**
     * Render the editor text as HTML and show it in the preview WebView.
     */
    private void refreshPreview() {
        // A new writer and builder are made on each call, so each refresh renders the whole text
        // from scratch together with the stylesheet from the raw resource.
        StringWriter writer = new StringWriter();
        HtmlDocumentBuilder builder = new HtmlDocumentBuilder (writer);
        builder.addCssStylesheet(new HtmlDocumentBuilder.Stylesheet(
                new InputStreamReader(getResources().openRawResource(R.raw.textile))));
        MarkupParser parser = new MarkupParser(new TextileLanguage(), builder);
        parser.parse(editor.getText().toString());
        WebView view = (WebView) getView().findViewById(R.id.editView);
        String content = writer.toString();
        // In a right-to-left layout the body tag gets a dir attribute so the preview flows the
        // same way as the UI; this depends on the builder writing a plain "<body>" tag.
        if(getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            content = content.replace("<body>", "<body dir=rtl>");
        // The HTML is passed as a string with no base URL; the charset argument tells the WebView
        // how to read it.
        view.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    /**
     * Returns the note to the calling activity. RESULT_OK is set even for empty text, but then the
     * "Note" extra is left out; the activity must still be finished for the result to reach its
     * caller.
     */
    public void save() {
        Intent returnIntent = new Intent();
        
        EditText text = (EditText) getView().findViewById(R.id.NoteEdit);
        if(text.getText().length() > 0)
            returnIntent.putExtra("Note", text.getText().toString());
        getActivity().setResult(Activity.RESULT_OK, returnIntent);

    }

    /**
     * The call back for the ActionMode menu. Implements most of the same menu
     * options as the main menu, as well as applying the selected modifier to the user selection.
     */
    private class SelectionActions implements ActionMode.Callback {
        /**
         * Returning true starts the mode with the same menu as the options menu.
         */
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            MenuInflater inflater = actionMode.getMenuInflater();
            inflater.inflate(R.menu.textileedit, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            // Each command reads the selection when it runs or when its dialog completes, and
            // replaces that range in place; known items return true and unknown ones false.
            switch (menuItem.getItemId()) {
                case R.id.bold:
                    applyModifier("**");
                    break;
                case R.id.italic:
                    applyModifier("__");
                    break;
                case R.id.underline:
                    applyModifier("+");
                    break;
                case R.id.superscript:
                    applyModifier("^");
                    break;
                case R.id.subscript:
                    applyModifier("~");
                    break;
                case R.id.strikeout:
                    applyModifier("-");
                    break;
                case R.id.code:
                    applyCodeModifier();
                    break;
                case R.id.colour:
                    showColourDialog(true);
                    break;
                case R.id.h1:
                    applyHeading("h1");
                    break;
                case R.id.h2:
                    applyHeading("h2");
                    break;
                case R.id.h3:
                    applyHeading("h3");
                    break;
                case R.id.h4:
                    applyHeading("h4");
                    break;
                case R.id.h5:
                    applyHeading("h5");
                    break;
                case R.id.h6:
                    applyHeading("h6");
                    break;
                case R.id.highlight:
                    applyModifier("%", "{color:black; background-color:yellow}");
                    break;
                case R.id.insitemlink:
                    Intent link = new Intent();
                    // The selection goes into the fragment fields because the picker activity
                    // takes over the screen; onActivityResult wraps this range. The fields are
                    // also written to saved state, so the range survives recreation while the
                    // picker is open.
                    isContextMode = true;
                    startSel = editor.getSelectionStart();
                    endSel = editor.getSelectionEnd();
                    link.putExtra("MultiSelect", false);
                    link.putExtra("Title", getString(R.string.selitemlink));
                    link.setClass(getActivity(), PickTreeitemActivity.class);
                    startActivityForResult(link, ADDITEMDLG );
                    break;
                case R.id.ul:
                    DefineListDialog.showDialog(getActivity().getSupportFragmentManager(), getString(R.string.ul), false, new DefineListDialog.DefineListListener() {
                        @Override
                        public void onOK(int itemNumbers, int indent) {
                            // The dialog's item count is not read here: one marker prefix is added
                            // for each line of the selection.
                            int startSel = editor.getSelectionStart(), endSel = editor.getSelectionEnd();
                            Editable edit = editor.getText();
                            CharSequence sel = edit.subSequence(Math.min(startSel, endSel), Math.max(startSel, endSel));
                            StringBuilder builder = new StringBuilder(sel);
                            // Example for selection "a\nb", indent 0: "* " goes in at 0, giving "*
                            // a\nb"; the newline is found at 3, so the next prefix goes in at 4,
                            // giving "* a\n* b"; no further newline ends the loop. Starting at -1
                            // lets ++pos land on index 0 first.
                            int pos = -1;
                            do {
                                builder.insert(++pos, String.format("%s ", LISTLEVELS.substring(0,1 + indent)));
                                pos = builder.indexOf("\n", pos);
                            } while (pos != -1);
                            edit.replace(Math.min(startSel, endSel), Math.max(startSel, endSel), builder.toString());
                        }
                    });
                    break ;
                case R.id.ol:
                    DefineListDialog.showDialog(getFragmentManager(), getString(R.string.ol), false, new DefineListDialog.DefineListListener() {
                        @Override
                        public void onOK(int itemNumbers, int indent) {
                            int startSel = editor.getSelectionStart(), endSel = editor.getSelectionEnd();
                            Editable edit = editor.getText();
                            CharSequence sel = edit.subSequence(Math.min(startSel, endSel), Math.max(startSel, endSel));
                            StringBuilder builder = new StringBuilder(sel);
                            int pos = -1;
                            do {
                                // Same line-by-line loop as the bullet case, with '#' markers for
                                // a numbered list.
                                builder.insert(++pos, String.format("%s ", NUMLISTLEVELS.substring(0, 1 + indent)));
                                pos = builder.indexOf("\n", pos);
                            } while (pos != -1);
                            edit.replace(Math.min(startSel, endSel), Math.max(startSel, endSel), builder.toString());
                        }
                    });
                    break;
                case R.id.insurllink:
                    // These locals shadow the fields and are captured by the listener, so the
                    // range replaced is the selection at the time of the command. The selected
                    // text fills the dialog's label.
                    int startSel = editor.getSelectionStart(), endSel = editor.getSelectionEnd();
                    final Editable buffer = editor.getText();
                    CharSequence label = buffer.subSequence(Math.min(startSel, endSel), Math.max(startSel, endSel));
                    AddUrlDialog.showDialog(getFragmentManager(), label.toString(), new AddUrlDialog.OnAddUrlListener() {
                        @Override
                        public void onAddUrl(String urlText, String urlLink) {
                            // Example: label docs and link L replace the original range with
                            // "docs":L.
                            buffer.replace(Math.min(startSel, endSel), Math.max(startSel, endSel),
                                    String.format("\"%s\":%s", urlText, urlLink));
                        }
                    });
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
        }

        /**
         * Insert the given modifier at the beginning and end of the selection
         * @param modifier the modifier string to be used
         */
        private void applyModifier(String modifier) {
            // An empty style gives a plain wrapper; "**" around "word" gives "**word**".
            applyModifier(modifier,"");
        }

        /**
         * Insert the given modifier at the beginning and end of the selection
         * @param modifier the modifier string to be used
         * @param style css style information to be applied as part of the modifier
         */
        private void applyModifier(String modifier, String style) {
            // The style goes right after the opening modifier: with "%" and the highlight style,
            // "word" becomes "%{color:black; background-color:yellow}word%".
            int startSel = editor.getSelectionStart(), endSel = editor.getSelectionEnd();
            Editable edit = editor.getText();
            CharSequence sel = edit.subSequence(Math.min(startSel, endSel), Math.max(startSel, endSel));
            edit.replace(Math.min(startSel, endSel), Math.max(startSel, endSel),
                    String.format("%s%s%s%s", modifier, style, sel, modifier));
        }

        /**
         * Mark the selection as code: a single-line selection is wrapped in @ markers,
         * a multi-line selection becomes a "bc." block.
         */
        private void applyCodeModifier() {
            int startSel = editor.getSelectionStart(), endSel = editor.getSelectionEnd();
            Editable edit = editor.getText();
            CharSequence sel = edit.subSequence(Math.min(startSel, endSel), Math.max(startSel, endSel));
            // Example: "x" becomes "@x@", while "a\nb" becomes "bc. a\nb\n", a block-code
            // paragraph ending in a newline.
            if (sel.toString().indexOf('\n')  == -1)       //single line
                edit.replace(Math.min(startSel, endSel), Math.max(startSel, endSel),
                    String.format("@%s@", sel));
            else
                edit.replace(Math.min(startSel, endSel), Math.max(startSel, endSel),
                    String.format("bc. %s\n", sel));
        }

        /**
         * Turn the selection into a heading followed by a blank line.
         * @param heading the heading tag, "h1" to "h6"
         */
        private void applyHeading(String heading) {
            // Example: "Title" with "h2" becomes "h2. Title\n\n"; the blank line ends the heading
            // block so the text after it starts a new paragraph.
            int startSel = editor.getSelectionStart(), endSel = editor.getSelectionEnd();
            Editable edit = editor.getText();
            CharSequence sel = edit.subSequence(Math.min(startSel, endSel), Math.max(startSel, endSel));
            edit.replace(Math.min(startSel, endSel), Math.max(startSel, endSel),
                    String.format("%s. %s\n\n", heading, sel));
        }
    }

}
