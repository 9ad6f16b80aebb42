/*
 * Previews one stored item and lets the user download it, open it and toggle it as a favourite.
 * The item is loaded in onCreate from the "data_item_id" argument, so the arguments must be set
 * before the dialog is shown. The first download click binds DownloadService. Once it is
 * connected, this fragment registers as the callback for the item's id and starts the download.
 * The progress callbacks then drive the progress bar and the buttons: finishing enables Open, and
 * failing enables Download again. onDestroy clears the callback and unbinds, and a dismiss
 * listener set by the caller runs after the dialog is dismissed.
 */
package com.quanorix.medical.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quanorix.medical.R;
import com.quanorix.medical.adapter.SimpleGalleryAdapter;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.DownloadProcessListener;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.service.DownloadService;
import com.quanorix.medical.util.IntentHelper;
import com.quanorix.medical.util.Navigator;

/**
 * Dialog previewing one data item: its pages, name, price and descriptions, with buttons to
 * download it through {@link DownloadService}, open it and mark it as favourite.
 */
public final class IssuePreviewDialogFragment extends DialogFragment implements DownloadProcessListener {

    private static final String TEXT_ADD_FAVORITE = "Dodaj do ulubionych";
    private static final String TEXT_REMOVE_FAVORITE = "Usuń z ulubionych";

    private DataItemEntity mDataItem;
    private DialogInterface.OnDismissListener mOnDismissListener;

    private Button mDownloadButton;
    private Button mOpenButton;
    private Button mFavoriteButton;
    private ProgressBar mProgressBar;

    private DownloadService mDownloadService;
    /**
     * True from a successful bindService until onDestroy unbinds.
     */
    private boolean mBound;

    /**
     * The download starts as soon as the service is connected; the binder lives in this process,
     * so it hands over the service itself.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName _name, IBinder _service) {
            mDownloadService = ((DownloadService.DownloadServiceBinder) _service).getService();
            startDownload();
        }

        @Override
        public void onServiceDisconnected(ComponentName _name) {
            mDownloadService = null;
        }
    };

    /**
     * Sets the listener called after the dialog has been dismissed.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener _listener) {
        mOnDismissListener = _listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // getInt returns 0 when the key is absent, so the item lookup depends on the caller
        // supplying the id.
        mDataItem = DBManager.getInstance().getItemById(getArguments().getInt("data_item_id"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_issue_preview, container, false);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.vpPreviewPages);
        // The adapter shows remote thumbnails until the item is downloaded, its local files after.
        viewPager.setAdapter(new SimpleGalleryAdapter(getContext(), getChildFragmentManager(), mDataItem));

        ((TextView) view.findViewById(R.id.tvPreviewName)).setText(mDataItem.getName());
        ((TextView) view.findViewById(R.id.tvPreviewPrice)).setText(mDataItem.getPriceText());
        ((TextView) view.findViewById(R.id.tvPreviewDescriptionTitle1)).setText(mDataItem.getT1());
        ((TextView) view.findViewById(R.id.tvPreviewDescription1)).setText(mDataItem.getD1());
        ((TextView) view.findViewById(R.id.tvPreviewDescriptionTitle2)).setText(mDataItem.getT2());
        ((TextView) view.findViewById(R.id.tvPreviewDescription2)).setText(mDataItem.getD2());
        ((TextView) view.findViewById(R.id.tvPreviewDescriptionTitle3)).setText(mDataItem.getT3());
        ((TextView) view.findViewById(R.id.tvPreviewDescription3)).setText(mDataItem.getD3());
        ((TextView) view.findViewById(R.id.tvPreviewDescriptionTitle4)).setText(mDataItem.getT4());
        ((TextView) view.findViewById(R.id.tvPreviewDescription4)).setText(mDataItem.getD4());

        mProgressBar = (ProgressBar) view.findViewById(R.id.pbPreviewDownload);

        mDownloadButton = (Button) view.findViewById(R.id.btnPreviewDownload);
        mDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadItem();
            }
        });

        mOpenButton = (Button) view.findViewById(R.id.btnPreviewOpen);
        // Open is enabled only when the item's files already exist locally; otherwise
        // onDownloadFinished enables it later.
        mOpenButton.setEnabled(FileManager.isFileExist(getContext(), mDataItem));
        mOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItem();
            }
        });

        mFavoriteButton = (Button) view.findViewById(R.id.btnPreviewFavorite);
        updateFavoriteButton();
        mFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is toggled on the entity in memory, written to the database, and only
                // then is the label updated, so the button always shows the state that was stored.
                mDataItem.setFavorite(!mDataItem.isFavorite());
                DBManager.getInstance().updateDataItem(mDataItem);
                updateFavoriteButton();
            }
        });
        return view;
    }

    /**
     * {@inheritDoc} Then calls the listener set with {@link #setOnDismissListener}.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    /**
     * The callback is dropped before unbinding, so a download still running does not report to
     * a fragment without a context.
     */
    @Override
    public void onDestroy() {
        // mBound holds the result of bindService, so unbindService is called only for a binding
        // that actually succeeded.
        if (mBound) {
            if (mDownloadService != null) {
                // The callback is replaced with null and id 0 before the service reference is
                // dropped.
                mDownloadService.registerCallback(null, 0);
                mDownloadService = null;
            }
            getActivity().unbindService(mConnection);
            mBound = false;
        }
        super.onDestroy();
    }

    private void updateFavoriteButton() {
        mFavoriteButton.setText(mDataItem.isFavorite() ? TEXT_REMOVE_FAVORITE : TEXT_ADD_FAVORITE);
    }

    /**
     * Binds the download service on the first click; the download itself starts once it is
     * connected.
     */
    private void downloadItem() {
        // The button stays disabled while a bind or a download is in progress, so repeated clicks
        // do not start a second download; onDownloadFailed enables it again.
        mDownloadButton.setEnabled(false);
        // After a failed attempt the service is still connected, so a retry starts at once. If the
        // service is bound but not yet connected, nothing is done here, because onServiceConnected
        // will start the download.
        if (mDownloadService != null) {
            startDownload();
        } else if (!mBound) {
            Intent serviceIntent = new Intent(getActivity(), DownloadService.class);
            // bindService returns false when the service can't be bound, and mBound then stays
            // false.
            mBound = getActivity().bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void startDownload() {
        // The callback is registered for this item's id before the download starts, so the
        // download's start and progress reports reach this fragment.
        mDownloadService.registerCallback(this, mDataItem.getId());
        mDownloadService.download(mDataItem);
    }

    /**
     * A folder (type 1) has no intent, so nothing is opened for it.
     */
    private void openItem() {
        Intent intent = IntentHelper.CreateIntent(getActivity(), mDataItem);
        if (intent != null) {
            Navigator.startActivity(getActivity(), intent);
        }
    }

    @Override
    public void onDownloadStarted() {
        // The bar is reset because an earlier failed attempt may have left it partly filled.
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownloadFinished(DataItemEntity _entity) {
        // The entity returned by the service replaces the one loaded in onCreate, so later
        // favourite updates write the downloaded state rather than a stale copy.
        mDataItem = _entity;
        mProgressBar.setVisibility(View.GONE);
        mOpenButton.setEnabled(true);
    }

    /**
     * Called on the main thread, where DownloadAsyncTask publishes its progress.
     */
    @Override
    public void onDownloadProgress(int _progress) {
        mProgressBar.setProgress(_progress);
    }

    @Override
    public void onDownloadFailed() {
        // The service stays bound, so pressing Download again retries through the
        // already-connected service.
        mProgressBar.setVisibility(View.GONE);
        mDownloadButton.setEnabled(true);
        Toast.makeText(getContext(), "Nie udało się pobrać wydania.", Toast.LENGTH_SHORT).show();
    }
}
