/*
 * Shows the files of one folder under the app's directory on external storage as a two-column grid
 * of thumbnails, newest first. onCreateView sets up the grid and starts LoadFilesTask. The task
 * shows a blocking dialog, lists and sorts the files off the main thread into the fragment's
 * videos list, then installs a VideoAdapter over that same list and toggles the empty-state text.
 * Each cell opens PreviewActivity on tap, deletes its file after confirmation, or shares it
 * through a FileProvider URI. Because the fragment and the adapter hold one list object, deletions
 * in the adapter are seen by updateEmptyView.
 */
package com.calvelia.slowmotionvideomaker.activity.folder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvelia.slowmotionvideomaker.R;
import com.calvelia.slowmotionvideomaker.activity.PreviewActivity;
import com.calvelia.slowmotionvideomaker.activity.folder.model.VideoItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.io.FileUtils;

public class FolderListFragment2 extends Fragment {
    /**
     * Filled by LoadFilesTask in the background and then handed, as the same object, to
     * VideoAdapter.
     */
    ArrayList<VideoItem> videos = new ArrayList<>();
    RecyclerView recyclerView;
    TextView emptyView;

    /**
     * The folder name travels in the argument bundle, which survives fragment re-creation;
     * loadFiles reads it back with an empty default.
     */
    public static FolderListFragment2 newInstance(String foldername) {
        FolderListFragment2 f = new FolderListFragment2();
        Bundle args = new Bundle();
        args.putString("foldername", foldername);
        f.setArguments(args);
        return f;
    }

    /**
     * Depends on onCreateView having run, since emptyView is assigned only there; the text shows
     * for an empty list and hides otherwise.
     */
    public void updateEmptyView() {
        emptyView.setVisibility(videos.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_folderlist, null);
        emptyView = view.findViewById(R.id.tvNoCurrent);
        GridLayoutManager myLayoutManagerVideo = new GridLayoutManager(getContext(), 2);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(myLayoutManagerVideo);
        // videos is a field that outlives the view, so clearing it first keeps a re-created view
        // from listing the same files twice.
        videos.clear();
        new LoadFilesTask().execute("");
        return view;
    }

    private class LoadFilesTask extends AsyncTask<String, Void, String> {
        Dialog progressDialog;
        File[] files;
        File folder;
        String folderPath;

        @Override
        public void onPreExecute() {
            progressDialog = new Dialog(getContext());
            progressDialog.setContentView(R.layout.custom_dialog_main);
            TextView dialogTitle = progressDialog.findViewById(R.id.kkk);
            dialogTitle.setText("Loading");
            // Not cancelable, so the grid stays blocked until onLoadFinished dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        public void updateProgress(Void... params) {
        }

        public String loadFiles(String... params) {
            // Builds external storage / app name / folder name; if that folder is missing or
            // unreadable, listFiles returns null and videos stays empty.
            folderPath = Environment.getExternalStorageDirectory().toString() + "/" + FolderListFragment2.this.getString(R.string.app_name) + "/" + FolderListFragment2.this.getArguments().getString("foldername", "");
            folder = new File(folderPath);
            files = folder.listFiles();
            if (files != null && files.length > 0) {
                // newest files first
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        // Returns -1 when o1 is newer and 1 when it is older; files with equal
                        // times compare as 0.
                        if (o1.lastModified() > o2.lastModified()) {
                            return -1;
                        }
                        return o1.lastModified() < o2.lastModified() ? 1 : 0;
                    }
                });
                // Every entry in the folder becomes an item, each starting unselected.
                for (int i = 0; i < files.length; i++) {
                    VideoItem model = new VideoItem();
                    model.selected = false;
                    model.name = files[i].getName();
                    model.path = files[i].getAbsolutePath();
                    videos.add(model);
                }
            }
            return "Executed";
        }

        public void onLoadFinished(String result) {
            progressDialog.dismiss();
            // files is null only when the listing failed; in that case no adapter is set and the
            // empty text shows.
            if (files != null) {
                recyclerView.setAdapter(new VideoAdapter(getContext(), videos));
            }
            updateEmptyView();
        }

        @Override
        public String doInBackground(String... params) {
            return loadFiles(params);
        }

        @Override
        public void onPostExecute(String result) {
            onLoadFinished(result);
        }

        @Override
        public void onProgressUpdate(Void... values) {
            updateProgress(values);
        }
    }

    public class VideoAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList<VideoItem> videos;

        public VideoAdapter(Context context, ArrayList<VideoItem> videos) {
            this.context = context;
            this.videos = videos;
        }


        @Override
        public int getItemCount() {
            return videos.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createVideoViewHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindVideo((VideoViewHolder) viewHolder, position);
        }

        /**
         * The click handlers capture the position at bind time; notifyDataSetChanged after a
         * delete rebinds every cell, which refreshes those captured positions.
         */
        public void bindVideo(VideoViewHolder videoViewHolder, final int position) {
            // thumbnail(0.1f) first shows a preview at a tenth of full size, and
            // DiskCacheStrategy.NONE keeps the frames out of Glide's disk cache.
            Glide.with(FolderListFragment2.this.getActivity()).load(Uri.fromFile(new File(videos.get(position).getPath()))).thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.NONE).into(videoViewHolder.thumbnail);
            videoViewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FolderListFragment2.this.getContext(), PreviewActivity.class);
                    intent.putExtra("filepath", VideoAdapter.this.videos.get(position).getPath());
                    intent.putExtra("fromRecent", true);
                    FolderListFragment2.this.startActivity(intent);
                }
            });
            videoViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SweetAlertDialog(FolderListFragment2.this.getContext(), SweetAlertDialog.WARNING_TYPE).setTitleText("Delete!").setContentText("Do you want to delete file?").setConfirmText("Yes").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.dismissWithAnimation();
                            // Runs only after the user confirms; Cancel just closes the dialog.
                            File file = new File(VideoAdapter.this.videos.get(position).path);
                            try {
                                // A file that is already gone still counts as deleted and its item
                                // is removed; only a failed delete returns early and leaves the
                                // item in the list.
                                if (file.exists()) {
                                    FileUtils.forceDelete(file);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                            VideoAdapter.this.videos.remove(position);
                            VideoAdapter.this.notifyDataSetChanged();
                            updateEmptyView();
                        }
                    }).setCancelText("Cancel").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.dismissWithAnimation();
                        }
                    }).show();
                }
            });
            videoViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoAdapter.this.shareVideo(VideoAdapter.this.videos.get(position).getPath());
                }
            });
        }

        public void shareVideo(String filePath) {
            try {
                // The authority is the package name plus ".provider"; getUriForFile throws for
                // paths outside the provider's configured roots, and the catch below logs that
                // failure.
                Uri fileUri = FileProvider.getUriForFile(FolderListFragment2.this.getContext(),
                        FolderListFragment2.this.getContext().getPackageName() + ".provider", new File(filePath));
                Intent share = new Intent("android.intent.action.SEND");
                share.setType("*/*");

                // Gives the receiving app temporary read access to the content URI, without which
                // it cannot open the file.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_STREAM, fileUri);
                share.putExtra(Intent.EXTRA_TEXT, "Create an amazing slow motion and fast motion video on 1 tap0 \n\nhttps://play.google.com/store/apps/details?id=" + FolderListFragment2.this.getContext().getPackageName());
                FolderListFragment2.this.startActivity(share);
            } catch (Exception e) {
                Log.d("KK", "share failed : " + e);
            }
        }

        /**
         * attachToRoot is false because RecyclerView attaches the cell itself.
         */
        public VideoViewHolder createVideoViewHolder(ViewGroup viewGroup, int viewType) {
            return new VideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_folder_video_list, viewGroup, false));
        }

        public class VideoViewHolder extends RecyclerView.ViewHolder {
            ImageView deleteButton;
            ImageView shareButton;
            public ImageView thumbnail;
            public View view;

            public VideoViewHolder(View view) {
                super(view);
                this.view = view;
                thumbnail = view.findViewById(R.id.ivPhoto);
                shareButton = view.findViewById(R.id.ivShare);
                deleteButton = view.findViewById(R.id.ivDelete);
            }

        }
    }
}
