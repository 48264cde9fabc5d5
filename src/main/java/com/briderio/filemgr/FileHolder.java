/*
 * Holds the views of one file row in a RecyclerView, fills them from a File and passes taps to a
 * listener along with the row's position. Folders get a fixed icon and image files get a thumbnail
 * from GenerateThumbnail. Other files get the icon AndroidFileUtility finds, or a blank document
 * when it finds none.
 */
package com.briderio.filemgr;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briderio.trenotes.R;
import com.briderio.utility.AndroidFileUtility;
import com.briderio.utility.DateUtility;
import com.briderio.filepicker.utility.GenerateThumbnail;

import java.io.File;
import java.util.Date;

public class FileHolder extends RecyclerView.ViewHolder {
    public interface IItemClickListener {
        void onItemClick(View v, int position);
    }

    public IItemClickListener listener;
    public TextView fileView;
    public TextView dateView;
    public ImageView iconView;
    public View itemLayout;

    public FileHolder(View v, IItemClickListener listener) {
        super(v);
        this.listener = listener;
        itemLayout = v;
        iconView = v.findViewById(R.id.fileicon);
        fileView = v.findViewById(android.R.id.text1);
        dateView = v.findViewById(android.R.id.text2);
        // The listener field is read at tap time, so it can be set or cleared after construction;
        // while it is null, taps are ignored.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FileHolder.this.listener != null) {
    				FileHolder.this.listener.onItemClick(view, getPosition());
    			}
            }
        });
    }

    public void bindFile(File file, Bundle options) {
        // options must carry IconSize; if the key is missing, getInt gives 0.
        iconView.setMaxWidth(options.getInt("IconSize"));
        iconView.setMaxHeight(options.getInt("IconSize"));
        if (file.isDirectory())
            iconView.setImageResource(R.drawable.folder);
        else {
        	if(AndroidFileUtility.isImageFile(file.getAbsolutePath()))	{
                new GenerateThumbnail(iconView, options.getInt("IconSize"), R.drawable.blankdoc).execute(file);                
            } else {
                Drawable fileIcon = AndroidFileUtility.getFileIcon(itemLayout.getContext().getPackageManager(), file.getAbsolutePath());
                if (fileIcon == null)
                    iconView.setImageResource(R.drawable.blankdoc);
                else
                    iconView.setImageDrawable(fileIcon);
            }
        }
        fileView.setText(file.getName());
        Date lastModified = new Date(file.lastModified());
        // The second text line shows the last-modified moment as a short date, a space, then the
        // time.
        dateView.setText(DateUtility.formatShortDate(itemLayout.getContext(), lastModified) + " " + DateUtility.formatTime(itemLayout.getContext(), lastModified));
    }
 }
