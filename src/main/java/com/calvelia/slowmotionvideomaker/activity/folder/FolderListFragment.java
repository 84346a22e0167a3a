/*
 * Shows the entries found directly in the app's folder on external storage as a two-column grid,
 * newest first, and lets the user open or delete each one. When the view is created, it first
 * deletes the same temporary working folders the video selection screen clears. It then runs
 * FolderLoadTask, which lists and sorts the entries off the UI thread behind a loading dialog and
 * hands them to FolderAdapter when done. The adapter holds the same list object as folderItems, so
 * a deletion in the adapter is seen by updateEmptyView.
 */
package com.calvelia.slowmotionvideomaker.activity.folder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvelia.slowmotionvideomaker.R;
import com.calvelia.slowmotionvideomaker.activity.RecentVideos;
import com.calvelia.slowmotionvideomaker.activity.decoration.GridSpacingItemDecoration;
import com.calvelia.slowmotionvideomaker.activity.folder.model.VideoItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.io.FileUtils;

public class FolderListFragment extends Fragment {
    FolderAdapter adapter;
    TextView emptyView;
    /**
     * Filled by FolderLoadTask and shared by reference with the adapter; it is cleared in
     * onCreateView so that recreating the view does not append duplicates.
     */
    ArrayList<VideoItem> folderItems = new ArrayList<>();
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_folderlist, null);
        // Temporary folders are removed before listing, so .temp, a child of the app folder, does
        // not show up as an entry.
        cleanTempFolders();
        emptyView = (TextView) view.findViewById(R.id.tvNoCurrent);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The span count 2 given here matches the GridLayoutManager's column count above.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, getResources().getDimensionPixelSize(R.dimen._15sdp), true));
        folderItems.clear();
        new FolderLoadTask().execute("");
        return view;
    }


    /**
     * Deletes .temp, plus .VideoSplit and .VideoPartsReverse under Reverse Videos inside the app
     * folder, each only if present; an IOException stops the remaining deletions and is only
     * printed.
     */
    public void cleanTempFolders() {

        File tempDir = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + ".temp" + File.separator);
        File splitDir = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + "Reverse Videos" + File.separator + ".VideoSplit");
        File reverseDir = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + "Reverse Videos" + File.separator + ".VideoPartsReverse");

        try {
            if (tempDir.exists())
                FileUtils.deleteDirectory(tempDir);
            if (splitDir.exists())
                FileUtils.forceDelete(splitDir);

            if (reverseDir.exists())
                FileUtils.forceDelete(reverseDir);


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Relies on emptyView, which is set in onCreateView. It shows the message when the list is
     * empty and hides it otherwise, and it runs after loading and after each deletion.
     */
    public void updateEmptyView() {
        if (folderItems.size() > 0) {
            emptyView.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.VISIBLE);

        }

    }


    /**
     * AsyncTask to load folders from local storage
     */
    private class FolderLoadTask extends AsyncTask<String, Void, String> {
        Dialog loadingDialog;
        File[] files;

        public FolderLoadTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Lists the immediate children of the app folder. listFiles returns null when the
            // folder is missing or unreadable, which leaves the list empty so the empty message
            // appears.
            String dirPath = Environment.getExternalStorageDirectory().toString()
                    + "/" + FolderListFragment.this.getString(R.string.app_name);
            File folderDir = new File(dirPath);
            files = folderDir.listFiles();
            if (files != null && files.length > 0) {
                // Sorted by last-modified time, newest first: for times 2000 and 1000 the
                // comparator returns -1 for the first, so the newer entry comes first, and equal
                // times compare as 0.
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File o1, File o2) {
                        if (o1.lastModified() > o2.lastModified()) {
                            return -1;
                        } else if (o1.lastModified() < o2.lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                // Every child becomes an unselected item, whether it is a folder or a plain file.
                for (int i = 0; i < files.length; i++) {
                    VideoItem item = new VideoItem();
                    item.selected = false;
                    item.name = files[i].getName();
                    item.path = files[i].getAbsolutePath();
                    folderItems.add(item);
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            onFoldersLoaded(result);
        }


        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; the dialog cannot be cancelled, so it
            // stays up until onFoldersLoaded dismisses it.
            loadingDialog = new Dialog(getContext());
            loadingDialog.setContentView(R.layout.custom_dialog_main);
            TextView textView = (TextView) loadingDialog.findViewById(R.id.kkk);
            textView.setText("Loading");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        /**
         * Runs on the UI thread after loading. It dismisses the dialog, attaches a new adapter
         * only when items were found, and updates the empty message in every case.
         */
        public void onFoldersLoaded(String result) {
            loadingDialog.dismiss();
            if (folderItems.size() > 0) {
                adapter = new FolderAdapter(getContext(), folderItems);
                recyclerView.setAdapter(adapter);
            }
            updateEmptyView();

        }

        protected void updateProgress(Void... values) {
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            updateProgress(values);
        }
    }

    /**
     * Binds entries to grid cells; items is the caller's list itself, so removals here also change
     * folderItems.
     */
    public class FolderAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList<VideoItem> items;

        public FolderAdapter(Context context, ArrayList<VideoItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFolderHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFolder((FolderViewHolder) holder, position);
        }

        public FolderAdapter.FolderViewHolder createFolderHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_list, parent, false);
            return new FolderViewHolder(view);
        }

        /**
         * Picks an icon from the displayed name and clears it for any other name, because recycled
         * holders would otherwise keep the previous row's icon. The click listeners capture this
         * position.
         */
        public void bindFolder(final FolderViewHolder holder, final int position) {
            holder.nameText.setText(items.get(position).getName());

            if (holder.nameText.getText().toString().equals("Fast Forward Videos")) {
                holder.thumbnail.setImageResource(R.drawable.folder_fastforward);
            } else if (holder.nameText.getText().toString().equals("Slow Motion")) {
                holder.thumbnail.setImageResource(R.drawable.folder_slow);
            } else {
                holder.thumbnail.setImageDrawable(null);
            }


            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecentVideos.instance.addFragment(FolderListFragment2.newInstance(items.get(position).getName()), items.get(position).getName());
                }
            });

            // Asks for confirmation before deleting; returning true consumes the long press, so
            // the click listener does not also fire.
            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    new SweetAlertDialog(FolderListFragment.this.getContext(), SweetAlertDialog.WARNING_TYPE).setTitleText("Delete!").setContentText("Do you want to delete file?").setConfirmText("Yes").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.dismissWithAnimation();
                            File f = new File(items.get(position).path);
                            try {
                                if (f.exists()) {
                                    // forceDelete removes either a single file or a folder with
                                    // all its contents.
                                    FileUtils.forceDelete(f);
                                }
                                // After deleting, the whole app folder is rescanned so the media
                                // store can update its entries; the completion callback is empty.
                                MediaScannerConnection.scanFile(FolderListFragment.this.getContext(),
                                        new String[]{(new File(Environment.getExternalStorageDirectory() + File.separator + FolderListFragment.this.getResources().getString(R.string.app_name) + File.separator)).getAbsolutePath()},
                                        null, new MediaScannerConnection.OnScanCompletedListener() {

                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {


                                            }
                                        });

                            } catch (Exception e) {
                                e.printStackTrace();
                                // On any failure the row is kept, because this return skips the
                                // removal below.
                                return;
                            }
                            // notifyDataSetChanged rebinds every row, which also refreshes the
                            // positions that listeners captured before the list shifted.
                            items.remove(position);
                            notifyDataSetChanged();
                            updateEmptyView();
                        }
                    }).setCancelText("Cancel").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.dismissWithAnimation();
                        }
                    }).show();
                    return true;
                }
            });
        }

        /**
         * Holds the row's root, icon and name views, looked up once when the holder is created.
         */
        public class FolderViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            public View rootView;
            public ImageView thumbnail;

            public FolderViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                thumbnail = (ImageView) itemView.findViewById(R.id.ivPhoto);
                nameText = (TextView) itemView.findViewById(R.id.folderName);
            }
        }
    }
}
