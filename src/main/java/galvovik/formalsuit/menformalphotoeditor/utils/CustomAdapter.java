/*
 * Supplies rows for an AdapterView of saved image paths. Each row shows a square thumbnail loaded
 * through Universal Image Loader. A tap opens ShareActivity with "isfrommain" set to "1", and a
 * Yes/No dialog deletes the file. The adapter keeps its own copy of the path list, so deleteImage
 * changes only that copy and refreshes the view with notifyDataSetChanged. The static
 * deleteFileFromMediaStore then removes the matching media store row by its DATA path.
 */
package galvovik.formalsuit.menformalphotoeditor.utils;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import galvovik.formalsuit.menformalphotoeditor.R;
import galvovik.formalsuit.menformalphotoeditor.uiActivity.ShareActivity;

/**
 * CustomAdapter used to create row for CreatedImage in Main Screen
 */

public class CustomAdapter extends BaseAdapter {
    /**
     * The constructor copies the caller's elements into this list, so later changes to the
     * caller's list never reach the adapter.
     */
    ArrayList<String> data = new ArrayList<String>();
    String id;
    String bucket;
    ImageLoader imageLoader;
    int width, height;
    private final Context mContext;
    private LayoutInflater inflater;

    public CustomAdapter(Context context, ArrayList<String> list, final ImageLoader imageLoader) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data.addAll(list);
        this.imageLoader = imageLoader;
        // Thumbnails are half the screen width and square; on a 1080 px wide screen each one is
        // 540 × 540.
        width = mContext.getResources().getDisplayMetrics().widthPixels / 2;
        height = width;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    void remove(int i) {
        // The int argument makes this the remove-by-index overload of ArrayList, not removal by
        // value.
        data.remove(i);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift down by one for every row after a deleted
        // item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its ViewHolder in the tag, so findViewById only runs when a row is
        // first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.main_row_image_listadapter, null);
            holder = new ViewHolder();
            holder.ivThumb = (ImageView) convertView
                    .findViewById(R.id.ivImageThumb);
            holder.btnDel = (Button) convertView.findViewById(R.id.btnDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The transparent color stands in while loading or for an empty URI. IN_SAMPLE_POWER_OF_2
        // lets the loader decode at power-of-two subsampling.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.color.trans).showImageForEmptyUri(R.color.trans)
                .cacheInMemory().cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100).displayer(new SimpleBitmapDisplayer())
                .build();
        imageLoader.displayImage(Uri.parse("file://" + data.get(position)).toString(), holder.ivThumb, options);

        // The size is set on every bind, so a recycled row also gets the square width × height.
        holder.ivThumb.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        // The listeners capture this bind's position. After a delete, notifyDataSetChanged rebinds
        // the rows, so each listener is replaced with one holding the current position.
        holder.ivThumb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShareActivity.class);
                intent.putExtra("ImagePath", data.get(position));
                intent.putExtra("isfrommain", "1");
                mContext.startActivity(intent);
            }
        });

        holder.btnDel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                deleteImage(position);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:

                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        mContext);
                builder.setMessage("Delete this Photo?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });
        return convertView;
    }

    public void deleteImage(final int pos) {
        String share_path = data.get(pos);
        File file = new File(share_path);
        // A file already gone loses its row too; one that can't be deleted keeps it.
        if (!file.exists() || file.delete()) {
            // The media store row is removed before the list entry, while the file path is still
            // at hand.
            deleteFileFromMediaStore(mContext.getContentResolver(), file);
            remove(pos);
            notifyDataSetChanged();
            Toast.makeText(mContext, "Delete Successfully..", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "Unable To delete Image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The media store is matched by canonical path first. If no row is deleted and the absolute
     * path is a different string, as when the path goes through a symbolic link, the delete is
     * retried with the absolute path. If getCanonicalPath throws, both attempts use the absolute
     * path, and the second is skipped.
     */
    public static void deleteFileFromMediaStore(
            final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        // The "external" volume of the Files table covers media of every type, so one delete
        // reaches the row whatever kind of file it is.
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?",
                        new String[]{absolutePath});
            }
        }
    }

    private class ViewHolder {
        ImageView ivThumb;
        Button btnDel;
    }
}
