/*
 * Shows one tab of issues kept in the local database. onCreateView sets up the RecyclerView, fills
 * the large preview with the first stored issue, and loads the list that prepareContent picks for
 * the tab type. A click on the large preview or on a list row goes through
 * preloadInfoAboutIssueAndOpenPreview. When online, that method requests the issue's data and
 * merges the parsed result into the database before IssuePreviewDialogFragment opens; when
 * offline, it opens the dialog at once. The previewIsLoadingOrDisplayed flag and
 * issueToOpenInPreview are shared across these callbacks and reset when the dialog closes.
 */
package com.quanorix.medical.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quanorix.medical.R;
import com.quanorix.medical.RecyclerItemClickListener;
import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.adapter.LayoutAdapter;
import com.quanorix.medical.api.ApiServiceManager;
import com.quanorix.medical.custom.DividerItemDecoration;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PaymentsEntity;
import com.quanorix.medical.dialog.IssuePreviewDialogFragment;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.model.Description;
import com.quanorix.medical.model.LayoutColors;
import com.quanorix.medical.parser.DataModelParser;
import com.quanorix.medical.parser.ParserListener;
import com.quanorix.medical.util.NetworkManager;
import com.quanorix.medical.util.QuanorixHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment to display List of items according to selected tab
 */
public final class KioskFragment extends Fragment {

    /**
     * Saved item type. Determine which items list will be used in this fragment.
     */
    private int mType;
    /**
     * Static, so once any instance loads the colors, every later instance reuses them and onResume
     * skips the request.
     */
    private static LayoutColors mColorsText;
    private static Description mDescriptionText;
    /**
     * Request code passed to setTargetFragment when the preview dialog is shown.
     */
    public static final int SHOW_PREVIEW = 142;
    /**
     * Reference to the outer activity.
     */
    private Activity mAttachedActivity;

    private RecyclerView mRecyclerView;

    private TextView mBigItemName;
    private TextView mTvPrice;

    private TextView mDescription1;
    private TextView mDescription2;
    private TextView mDescription3;
    private TextView mDescription4;

    private TextView mDescriptionTitle1;
    private TextView mDescriptionTitle2;
    private TextView mDescriptionTitle3;
    private TextView mDescriptionTitle4;

    private ImageView mBigItemPreview;
    private ImageView mBannerView;
    private DataModelParser mParser;

    private LayoutAdapter mLayoutAdapter;
    private LinearLayoutManager mLayoutManager;

    private View mInflatedView;
    /**
     * Items chosen by prepareContent for the current type; it stays null for type 3 or an unknown
     * type, and updateListHierarchy then leaves the adapter unchanged.
     */
    private List<DataItemEntity> newContent;
    /**
     * The issue that the pending request or open dialog is for; onParseFinished opens its preview,
     * and the dialog's dismiss listener clears it.
     */
    private DataItemEntity issueToOpenInPreview;
    /**
     * Guards against opening a second preview while one is loading or open; it is set before the
     * request or dialog starts and cleared in the dialog's dismiss listener, or when the issue data
     * cannot be loaded.
     */
    private Boolean previewIsLoadingOrDisplayed;


    /**
     * A click listener to big item
     */
    private View.OnClickListener mOnBigItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The large preview always opens the first stored issue, which is also the one
            // onCreateView shows in it.
            DataItemEntity firstIssue = DBManager.getInstance().getFirstIssue();
            // With no stored issue there is nothing to preview.
            if (firstIssue != null) {
                preloadInfoAboutIssueAndOpenPreview(firstIssue);
            }
        }
    };

    /**
     * Row clicks come from this touch listener, which initList adds to the RecyclerView; the
     * position indexes the adapter's current content.
     */
    private RecyclerItemClickListener listener = new RecyclerItemClickListener(mAttachedActivity, new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // A position with no item in the adapter is ignored.
            DataItemEntity clickedItem = mLayoutAdapter.getItem(position);
            if (clickedItem != null) {
                preloadInfoAboutIssueAndOpenPreview(clickedItem);
            }
        }
    });

    /**
     * This listener will be called from {@link DataModelParser} after data parsing.
     * Main responsibility of this is update DB with new issues. Issues already in DB are replaced,
     * keeping their downloaded, favorite and bought flags.
     */
    private final ParserListener mParserListener = new ParserListener() {
        @Override
        public void onParseStarted() {
        }

        @Override
        public void onElementParsed(DataItem _item) {
        }

        @Override
        public void onParseFinished(List<DataItem> _resultList) {
            // Opens the preview for the issue recorded when the request was sent, not for an entry
            // of _resultList.
            showIssuePreview(issueToOpenInPreview);
        }

        /**
         * Returns the stored item with the id of the given item, or null if there is none.
         */
        private DataItemEntity checkIssueExistInDB(DataItem newItem){
            // A fresh full read and a linear scan on every call, so merging n new items into m
            // stored ones costs about n times m id comparisons.
            List<DataItemEntity> storedItems = DBManager.getInstance().getAllItems();
            DataItemEntity pasujacy = null;
            Log.i("newItemID?",Integer.toString(newItem.getId()));
            for (DataItemEntity stored : storedItems) {
                Log.i("stored test: ",Integer.toString(stored.getId()));
                // Matches by numeric id only, and the first stored item with that id wins.
                if (stored.getId()==newItem.getId()){
                    pasujacy = stored;
                    break;
                }
            }
            return pasujacy;
        }
        @Override
        public void onParseFinishedBackgroundThread(List<DataItem> _resultList) {

            // With a null or empty store, the whole result is written in one call and no per-item
            // lookup is needed.
            List<DataItemEntity> storedItems = DBManager.getInstance().getAllItems();
            if (storedItems == null || storedItems.size() == 0){
                DBManager.getInstance().storeDownloadedItems(_resultList);
            }else{
                for (DataItem newItem: _resultList){
                    DataItemEntity pasujacy = checkIssueExistInDB(newItem);
                    if (pasujacy == null){
                        // An issue not yet stored starts as not downloaded, not favorite and not
                        // bought.
                        DBManager.getInstance().storeDataItem(newItem,false,false,false);
                    } else{
                        // Deleting and then storing again replaces the entry but carries over the
                        // old flags. For example, if stored issue 12 is a favorite and new data
                        // arrives for 12, the fresh entry for 12 is still a favorite.
                        DBManager.getInstance().deleteDataItem(pasujacy);
                        PaymentsEntity pasujacyPayments = pasujacy.getPayments();
                        DBManager.getInstance().storeDataItem(newItem,pasujacy.isItemDownloaded(),pasujacy.isFavorite(),pasujacyPayments.isBought());
                    }
                }
            }
        }

        @Override
        public void onParseFailed() {
            // No preview opens, so a new click may load the issue again.
            previewIsLoadingOrDisplayed = false;
            // Reached when parsing of the issue response fails, so no dialog is shown.
            Toast.makeText(getContext(), "Parser error3", Toast.LENGTH_SHORT).show();
        }
    };



    /**
     * Initializes fragment arguments from {@link #getArguments()}
     */
    private void initArgs() {
        // With no arguments mType stays 0, which prepareContent treats as the full list.
        if (getArguments() != null) {
            // Each tab keeps its own type.
            mType = getArguments().getInt("type");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads set the same field, so either entry point leaves the activity
        // reference set.
        mAttachedActivity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mAttachedActivity = (Activity) context;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type must be known before the view is created, which may happen before the tab is
        // made visible.
        initArgs();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created before the branch below because both the offline setup and initList configure
        // it.
        mLayoutManager = new LinearLayoutManager(mAttachedActivity);
        mInflatedView = inflater.inflate(R.layout.fragment_kiosk_view, container, false);
        // Reset for each new view, so a flag left set by an earlier view cannot block clicks.
        previewIsLoadingOrDisplayed = false;
        // A null result means no issue is stored, and the large preview keeps its layout defaults.
        DataItemEntity firstItem = DBManager.getInstance().getFirstIssue();
        // When offline the list is bound to the layout manager here; initList then repeats the
        // same lookup and setup in both cases.
        if (!NetworkManager.isConnected(mAttachedActivity)) {
            mRecyclerView = (RecyclerView) mInflatedView.findViewById(R.id.list);
            if (mRecyclerView == null) {
                // Page not inflated, so init recycler view from activity layout
                mRecyclerView = (RecyclerView) mAttachedActivity.findViewById(R.id.list);
            }

            // Init layout manager
            mLayoutManager.setOrientation(isLandscape() ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
        }
        // Order matters: initViews must find the preview views before setBigPreview writes to
        // them, and initList creates the adapter that updateListHierarchy needs after
        // prepareContent has chosen the items.
        initViews(mInflatedView);
        initList();
        prepareContent();
        updateListHierarchy();
        if (firstItem == null) {
            return mInflatedView;
        }else{
            Log.i("fp-firstItem.name",firstItem.getName());
            setBigPreview(firstItem);
            return mInflatedView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mColorsText == null){
            // Requested only while no colors are stored; a success stores them statically, so
            // later resumes and instances skip the request.
            ApiServiceManager.getColors(new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonElement, Response response) {

                    Log.d("cs_c", jsonElement.getAsJsonObject().toString());
                    // Turns the object back into a string before Gson maps it onto LayoutColors.
                    mColorsText = new Gson().fromJson(jsonElement.getAsJsonObject().toString(), LayoutColors.class);

                    // The banner is loaded here for the response that may arrive after initViews
                    // already ran with no colors; a fragment already detached keeps only the
                    // colors.
                    if (getActivity() != null) {
                        Picasso.with(getActivity()).load(mColorsText.getBanerurl()).into(mBannerView);
                    }
                    if (mColorsText.getTopLogoOnline()) {
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Guarded because the response may arrive after the fragment has detached.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "Tryb offline", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Initializes views
     */
    private void initViews(View _inflatedView) {
        mBigItemName = (TextView) _inflatedView.findViewById(R.id.tvTitle);
        mTvPrice = (TextView) _inflatedView.findViewById(R.id.tvPrice);
        mDescription1 = (TextView) _inflatedView.findViewById(R.id.tvDescription1);
        mDescription2 = (TextView) _inflatedView.findViewById(R.id.tvDescription2);
        mDescription3 = (TextView) _inflatedView.findViewById(R.id.tvDescription3);
        mDescription4 = (TextView) _inflatedView.findViewById(R.id.tvDescription4);
        mDescriptionTitle1 = (TextView) _inflatedView.findViewById(R.id.tvDescriptionTitle1);
        mDescriptionTitle2 = (TextView) _inflatedView.findViewById(R.id.tvDescriptionTitle2);
        mDescriptionTitle3 = (TextView) _inflatedView.findViewById(R.id.tvDescriptionTitle3);
        mDescriptionTitle4 = (TextView) _inflatedView.findViewById(R.id.tvDescriptionTitle4);
        mBigItemPreview = (ImageView) _inflatedView.findViewById(R.id.iv_pic);
        mBannerView = (ImageView) _inflatedView.findViewById(R.id.ivBannerView);
        mBannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner opens a fixed redirect address in the browser, with a constant number
                // appended as its query value.
                String reklamaUrl = "http://ads.example/baners/redirect.php?appid=" + Integer.toString(178);
                openLinkInBrowser(reklamaUrl);
            }
        });
        mBigItemPreview.setOnClickListener(mOnBigItemClickListener);
        // If the colors arrived before this view existed, the banner loads here; otherwise the
        // onResume callback loads it when the response comes.
        if (mColorsText != null){
            Picasso.with(getActivity()).load(mColorsText.getBanerurl()).into(mBannerView);
        }
    }

    /**
     * Updates big item fields
     */
    private void setBigPreview(DataItemEntity _dataItem) {
        // Video and gallery items get no cover load, so the image view keeps whatever it already
        // showed.
        switch (_dataItem.getType()) {
            case DataItem.ITEM_TYPE_VIDEO:
            case DataItem.ITEM_TYPE_GALLERY:
                break;
            default:
                // The cover address is a fixed base followed by the item's cover image name.
                Picasso.with(mAttachedActivity).load("http://covers.example/Resources/" + _dataItem.getCoverImageName()).into(mBigItemPreview);
                break;
        }

        mBigItemName.setText(_dataItem.getName());
        mTvPrice.setText(_dataItem.getPriceText());
        mDescriptionTitle1.setText(_dataItem.getT1());
        mDescription1.setText(_dataItem.getD1());
        mDescriptionTitle2.setText(_dataItem.getT2());
        mDescription2.setText(_dataItem.getD2());
        mDescriptionTitle3.setText(_dataItem.getT3());
        mDescription3.setText(_dataItem.getD3());
        mDescriptionTitle4.setText(_dataItem.getT4());
        mDescription4.setText(_dataItem.getD4());
        // A title that comes out empty is collapsed to zero height so no gap shows, and a
        // non-empty title keeps its height. The description views themselves are never collapsed.
        if (mDescriptionTitle1.getText().toString().equalsIgnoreCase("")) mDescriptionTitle1.setHeight(0);
        if (mDescriptionTitle2.getText().toString().equalsIgnoreCase("")) mDescriptionTitle2.setHeight(0);
        if (mDescriptionTitle3.getText().toString().equalsIgnoreCase("")) mDescriptionTitle3.setHeight(0);
        if (mDescriptionTitle4.getText().toString().equalsIgnoreCase("")) mDescriptionTitle4.setHeight(0);
    }


    /**
     * Prepares content in according to {@link #mType}
     */
    private void prepareContent() {
        newContent = null;

        // Type 0 gives every item, 1 the bought items and 2 the favorites; 3 and any other value
        // leave newContent null.
        switch (mType) {
            case 0:
                newContent = DBManager.getInstance().getAllItems();
                break;
            case 1:
                newContent = DBManager.getInstance().getBoughtItems();
                break;
            case 2:
                newContent = DBManager.getInstance().getFavoriteItems();
                break;
            case 3:
                break;
        }
    }

    private void openLinkInBrowser(String _link) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_link));
        startActivity(browserIntent);
    }

    private void updateListHierarchy() {
        // Skipped when the adapter does not exist yet, for example when setUserVisibleHint runs
        // before onCreateView, or when the type gave no list.
        if (mLayoutAdapter != null && newContent != null) {
            mLayoutAdapter.updateContent(newContent);
            // Setting the adapter after updateContent attaches it the first time; later calls set
            // the same adapter again.
            mRecyclerView.setAdapter(mLayoutAdapter);
        }
    }

    /**
     * @return True if current orientation is landscape. False in otherwise.
     */
    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * Initializes list view and creates list adapter.
     */
    private void initList() {

        // Before onCreateView there is no inflated view, and nothing is set up.
        if (mInflatedView != null) {
            mRecyclerView = (RecyclerView) mInflatedView.findViewById(R.id.list);
            if (mRecyclerView == null) {
                // Page not inflated, so init recycler view from activity layout
                mRecyclerView = (RecyclerView) mAttachedActivity.findViewById(R.id.list);
            }
            // Optimize it
            mRecyclerView.setHasFixedSize(true);

            // Init layout manager
            mLayoutManager.setOrientation((isLandscape()) ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // Init items decorator
            mRecyclerView.addItemDecoration(new DividerItemDecoration(mAttachedActivity, (isLandscape()) ? DividerItemDecoration.VERTICAL_LIST : DividerItemDecoration.HORIZONTAL_LIST), 0);

            mRecyclerView.setLongClickable(true);

            // The cast requires the host activity to be MainActivity.
            mLayoutAdapter = new LayoutAdapter((MainActivity) mAttachedActivity);

            mRecyclerView.addOnItemTouchListener(listener);
        }
    }
    private void preloadInfoAboutIssueAndOpenPreview (DataItemEntity issue){
        // Any click while a preview is loading or shown is ignored.
        if (!previewIsLoadingOrDisplayed) {
            if (NetworkManager.isConnected(getContext())) {
                Toast.makeText(getContext(), "Wczytywanie informacji na temat wydania.", Toast.LENGTH_SHORT).show();
                // Set before the request is sent, so a second click during the network round trip
                // is dropped.
                previewIsLoadingOrDisplayed = true;
                Log.i("fp-name/id:", issue.getName() + "/" + Integer.toString(issue.getId()));
                issueToOpenInPreview = issue;
                // The request carries the device id and the issue id, and the response goes to
                // mGetDataCallback.
                ApiServiceManager.getDataAboutIssue(QuanorixHelper.getAndroidId(getContext()), issue.getId(), mGetDataCallback);
            }else {
                Toast.makeText(getContext(), "Jesteś w trybie offline.", Toast.LENGTH_SHORT).show();
                previewIsLoadingOrDisplayed = true;
                Log.i("fp-name/id:", issue.getName() + "/" + Integer.toString(issue.getId()));
                issueToOpenInPreview = issue;
                // Offline, the dialog opens at once with whatever is already stored under the
                // issue id.
                showIssuePreview(issue);
            }
        }
    }
    /**
     * The callback to handle result of request for data about an issue.
     */
    private final Callback<JsonArray> mGetDataCallback = new Callback<JsonArray>() {
        @Override
        public void success(JsonArray jsonElements, Response response) {
            Log.e("mGetDataCallback", jsonElements.toString());
            // A new parser is built for each response, and it reports to mParserListener, which
            // merges the items into the database and then opens the preview.
            mParser = new DataModelParser(getContext());
            mParser.parseResult(jsonElements, mParserListener);

        }

        @Override
        public void failure(RetrofitError _error) {
            // No preview opens, so a new click may load the issue again.
            previewIsLoadingOrDisplayed = false;
            if (getContext() != null) {
                Toast.makeText(getContext(), "Nie udało się wczytać informacji na temat wydania.", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private void showAlert (String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(msg);
        builder.setCancelable(true);

        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
    private void showAlertExplain() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Dla Twojej wersji systemu wymagane jest zezwolenie aplikacji na pobranie Twojego adresu email. W kolejnym kroku zostaniesz poproszony o wyrażenie na to zgody.");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.GET_ACCOUNTS},
                                6);
                    }
                });



        AlertDialog alert = builder.create();
        alert.show();
    }
    private boolean sprawdzPermissionNaEmail() {

        if( ContextCompat.checkSelfPermission( getActivity(), Manifest.permission.GET_ACCOUNTS ) != PackageManager.PERMISSION_GRANTED  )
        {
            return false;
        }else return true;
    }
    private void showIssuePreview(DataItemEntity issue) {
        // An existing fragment tagged "dialog" is removed in the same transaction, so at most one
        // preview stays under that tag.
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding the transaction to the back stack lets the back button pop the dialog.
        ft.addToBackStack(null);

        // Create and show the dialog.
        IssuePreviewDialogFragment previewDialog = new IssuePreviewDialogFragment();
        Bundle args = new Bundle();
        // Only the issue id is passed to the dialog in its arguments.
        args.putInt("data_item_id", issue.getId());
        previewDialog.setArguments(args);
        previewDialog.setTargetFragment(KioskFragment.this, SHOW_PREVIEW);
        previewDialog.show(ft, "dialog");
        previewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Rebuilding the list after dismissal shows flags the dialog may have changed, and
                // clearing the flag lets the next click open a preview again.
                prepareContent();
                updateListHierarchy();
                issueToOpenInPreview = null;
                previewIsLoadingOrDisplayed = false;
            }
        });
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The list is refreshed each time the tab becomes visible, so flags changed elsewhere
        // show.
        if (isVisibleToUser) {
            // Arguments are read again because this can run before onCreate has set mType.
            initArgs();
            prepareContent();
            updateListHierarchy();
        }
    }
}
