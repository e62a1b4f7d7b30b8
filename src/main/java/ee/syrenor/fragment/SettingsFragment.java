/*
 * Handles the settings screen: the version row opens the store listing, and other rows cover
 * language, search history clearing, privacy policy, feedback mail and the e-book download folder.
 * Actions that need a choice open dialog fragments under tag constants. Their results come back as
 * DialogEvents on the session bus, and onDialogEvent dispatches on tag and positive result.
 * Picking a folder checks permissions, may first create the default folder, opens a directory
 * chooser, then checks the chosen path for writability on a worker thread before saving it or
 * showing an error dialog. A language change stores the language, clears the model cache, notifies
 * the session and restarts MainActivity.
 */
package ee.syrenor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import ee.syrenor.R;
import ee.syrenor.activity.BaseAuthActivity;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.checkout.dialog.LanguageDialogFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.PrefsHelper;
import ee.syrenor.util.SearchHistoryManager;

import java.io.File;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class SettingsFragment extends EmptyStateFragment implements SearchHistoryManager.ClearCallback
{
    private static final String TAG_PICK_LANGUAGE_DIALOG = "ee.syrenor.SettingsFragment.TAG_PICK_LANGUAGE_DIALOG";
    private static final String TAG_DIALOG_CONFIRM_DELETE_HISTORY = "ee.syrenor.SettingsFragment.TAG_DIALOG_CONFIRM_DELETE_HISTORY";
    private static final String TAG_DIALOG_INVALID_E_BOOK_FOLDER = "ee.syrenor.SettingsFragment.TAG_DIALOG_INVALID_E_BOOK_FOLDER";
    private static final String EXTRA_LANGUAGE_CHANGED = "ee.syrenor.EXTRA_LANGUAGE_CHANGED";
    /**
     * The extra key under which the directory chooser returns the selected path.
     */
    private static final String PARAM_SELECTED_DIR_KEY = "selected_dir";
    private static final int DIRECTORY_CHOOSE_INTENT = 3;
    /**
     * Dialog events with result 0 are treated as the positive choice in onDialogEvent.
     */
    private static final int RESULT_POSITIVE = 0;

    @NonNull
    public static SettingsFragment newInstance()
    {
        return new SettingsFragment();
    }

    private TextView selectedFolderText;

    private void handleFolderResult(Intent data)
    {
        final String dir = data.getStringExtra(PARAM_SELECTED_DIR_KEY);
        // A missing or empty path is ignored, since TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(dir)) {
            return;
        }

        // Check the folder off the main thread, then update the UI on it
        final Handler handler = new Handler(Looper.getMainLooper());
        // The application context is taken now because the preference write may run after the
        // fragment is detached, when getActivity() would return null.
        final Context appContext = getActivity().getApplicationContext();
        // The write check touches the file system, so it runs on a worker thread; the result is
        // posted to the main looper because views and dialogs may only be changed there, and only
        // while this fragment is still added.
        new Thread(() -> {
            final boolean isWritableFolder = AppUtil.isWritableFolder(dir);
            handler.post(() -> {
                if (isWritableFolder) {
                    // The path is saved even if the fragment is gone; only the label update needs
                    // the fragment to be attached.
                    PrefsHelper.setEBookFolderPath(appContext, dir);
                    if (isAdded()) {
                        updateSelectedFolderText();
                    }
                } else if (isAdded()) {
                    // Confirming this dialog makes onDialogEvent reopen the folder picker.
                    DialogUtil.showDialogFragment(SettingsFragment.this,
                            MessageDialogFragment.newInstance(getString(R.string.title_invalid_folder), getString(R.string.err_selected_folder_not_writable), getString(R.string.btn_ok), getString(R.string.btn_cancel), null),
                            TAG_DIALOG_INVALID_E_BOOK_FOLDER);
                }
            });
        }).start();
    }

    private void changeLanguage(String language)
    {
        if (getActivity() == null) {
            return;
        }

        final String oldLanguage = PrefsHelper.getLanguage(getActivity(), null);
        // TextUtils.equals treats two nulls as equal, so choosing the language already stored
        // changes nothing.
        if (TextUtils.equals(language, oldLanguage)) {
            return;
        }

        logger.debug("onLanguageChanged: " + language);
        // The new language is stored before the cache is cleared and the session is told, so both
        // steps already see the new setting.
        PrefsHelper.setLanguage(getActivity(), language);
        getModelProvider().clearCache();
        SessionManager.getInstance(getActivity()).onLanguageChanged();
        // The forced auth check runs only for a logged-in session.
        if (SessionManager.getInstance(getActivity()).isLoggedIn2()) {
            SessionManager.getInstance(getActivity()).checkAuthStatusIfNeeded(true);
        }

        // Starts a new MainActivity with the language-changed extra and finishes the current
        // activity, so the screens are rebuilt under the new language.
        final Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra(EXTRA_LANGUAGE_CHANGED, true);
        startActivity(intent);
        getActivity().finish();
    }

    private String buildFeedbackBody()
    {
        final String appVersion = AppUtil.getAppVersionName(getActivity());
        final String manufacturer = Build.BRAND;
        final String model = Build.MODEL;
        final int androidAPI = Build.VERSION.SDK_INT;

        // Mail subject followed by a body with app version and device info
        StringBuilder body = new StringBuilder();
        // This text goes after "subject=" in a mailto link. The "&body=" inserted here makes
        // everything after it the mail body: a blank line, then a line such as "2.0, Brand Model,
        // Android API 28.".
        body.append(getString(R.string.text_email_subject)).append("&body=").append("\n");
        body.append("\n").append(appVersion).append(", ");
        body.append(manufacturer).append(" ").append(model).append(", ");
        body.append("Android API ").append(androidAPI).append(".").append("\n");

        return body.toString();
    }

    private void showLanguagePicker()
    {
        logger.debug("onChangeLanguage");
        DialogUtil.showDialogFragment(SettingsFragment.this, LanguageDialogFragment.newInstance(),
                TAG_PICK_LANGUAGE_DIALOG);
    }

    private void showClearHistoryDialog()
    {
        logger.debug("onClearHistory");
        DialogUtil.showDialogFragment(SettingsFragment.this,
                MessageDialogFragment.newInstance(getString(R.string.title_confirm_delete), getString(R.string.text_delete_your_local_search_history), getString(R.string.btn_delete), getString(R.string.btn_cancel), null),
                TAG_DIALOG_CONFIRM_DELETE_HISTORY);
    }

    private void updateSelectedFolderText()
    {
        // Needs selectedFolderText, so it may only run after onCreateView has assigned it.
        selectedFolderText.setText(getString(R.string.text_selected_x, PrefsHelper.getEBookFolderPath(getActivity())));
    }

    public void pickEBookDownloadPath(boolean createIfNeeded)
    {
        // The permission check applies only when the host is a MainActivity. Without permission,
        // the method asks for it and returns without opening the chooser.
        if (getActivity() instanceof MainActivity && !((BaseAuthActivity)getActivity()).hasPermissions()) {
            logger.debug("onStartPickEBookDownloadPath - No permissions yet!");
            ((BaseAuthActivity)getActivity()).askPermissions(false, null);
            return;
        }

        final String defaultDir = PrefsHelper.getEBookFolderPath(getActivity());
        final File folder = new File(defaultDir);
        // When creation is allowed and the stored folder does not exist, it is created
        // asynchronously first. Both callbacks call back with createIfNeeded false, so the chooser
        // then opens whether creation succeeded or failed, without looping.
        if (createIfNeeded && !folder.isFile() && !folder.exists()) {
            logger.debug("onStartPickEBookDownloadPath - Not created yet!");
            AppUtil.checkDirectoryAsync(folder, new AppUtil.FileCallback() {
                @Override
                public void onDirectoryCreated(File directory)
                {
                    // The callback may arrive after the fragment is detached, so it does nothing
                    // in that case.
                    if (getActivity() == null) {
                        return;
                    }

                    logger.debug("onStartPickEBookDownloadPath - Created " + directory.getAbsolutePath());
                    pickEBookDownloadPath(false);
                }

                @Override
                public void onDirectoryFailed(File directory)
                {
                    if (getActivity() == null) {
                        return;
                    }

                    logger.error("onStartPickEBookDownloadPath - Failed to extractUrl " + directory.getAbsolutePath());
                    pickEBookDownloadPath(false);
                }
            });

            return;
        }

        logger.debug("onStartPickEBookDownloadPath");
        Intent chooserIntent = new Intent(getActivity(), DirectoryChooserActivity.class);

        // The chooser starts at the stored folder, suggests a new folder name it lets the user
        // edit, and rejects read-only folders.
        final DirectoryChooserConfig.Builder config = DirectoryChooserConfig.builder();
        config.initialDirectory(defaultDir);
        config.newDirectoryName("Books");
        config.allowReadOnlyDirectory(false);
        config.allowNewDirectoryNameModification(true);
        chooserIntent.putExtra("config", config.build());

        // The chosen path comes back in onActivityResult under DIRECTORY_CHOOSE_INTENT.
        startActivityForResult(chooserIntent, DIRECTORY_CHOOSE_INTENT);
    }

    @Override
    public void showHistoryDeletedMessage()
    {
        // Called back by SearchHistoryManager after clearing; the snackbar is skipped if the
        // fragment is detached by then.
        if (getActivity() == null) {
            return;
        }

        Snackbar.make(getActivity().findViewById(android.R.id.content),
                R.string.text_local_history_deleted, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful directory selection from the chooser is handled here; every result is
        // still passed on to super.
        if (requestCode == DIRECTORY_CHOOSE_INTENT && resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
            handleFolderResult(data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState)
    {
        final View root = inflater.inflate(R.layout.settings_list_layout, container, false);

        ((TextView)root.findViewById(R.id.text_settings_version)).setText(AppUtil.getAppVersionName(getActivity()));

        root.findViewById(R.id.settings_version).setOnClickListener(v -> AppUtil.openPlayStore(getContext(), getActivity().getPackageName()));
        root.findViewById(R.id.settings_language).setOnClickListener(v -> showLanguagePicker());
        root.findViewById(R.id.settings_search_history).setOnClickListener(v -> showClearHistoryDialog());
        root.findViewById(R.id.settings_privacy_terms).setOnClickListener(v -> AppUtil.openPrivacyPolicy(getActivity()));
        // Opens a mail intent whose mailto link carries the subject and device details from
        // buildFeedbackBody.
        root.findViewById(R.id.settings_help_feedback).setOnClickListener(v -> AppUtil.sendMailIntent(getContext(), getString(R.string.text_send_feedback), "mailto:feedback@bookshop.example?subject=" + buildFeedbackBody()));

        selectedFolderText = (TextView)root.findViewById(R.id.text_settings_e_book_download_path);
        // Fills the label right after it is looked up, from the stored folder path.
        updateSelectedFolderText();
        root.findViewById(R.id.settings_e_book_download_path).setOnClickListener(v -> pickEBookDownloadPath(true));

        // The download folder row and its separator are hidden; the click listener set above stays
        // attached.
        root.findViewById(R.id.settings_e_book_download_path).setVisibility(View.GONE);
        root.findViewById(R.id.settings_e_book_download_path_separator).setVisibility(View.GONE);

        // Subscribing lets onDialogEvent receive the results of the dialogs opened from this
        // screen.
        SessionManager.subscribeActivity(this);
        return root;
    }

    @Override
    public void onDestroyView()
    {
        // Unsubscribes before super, so no dialog events are delivered while the view is being
        // torn down.
        SessionManager.unsubscribeActivity(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onDialogEvent(@NonNull DialogEvent event)
    {
        // The language dialog passes the chosen language as its first string extra.
        if (event.isFor(TAG_PICK_LANGUAGE_DIALOG, RESULT_POSITIVE)) {
            final String language = event.getString1Extra();
            changeLanguage(language);
        } else if (event.isFor(TAG_DIALOG_CONFIRM_DELETE_HISTORY, RESULT_POSITIVE)) {
            // Passing this as the callback makes SearchHistoryManager call
            // showHistoryDeletedMessage when it is done.
            SearchHistoryManager.getInstance(this).clearSearchHistory(this);
        } else if (event.isFor(TAG_DIALOG_INVALID_E_BOOK_FOLDER, RESULT_POSITIVE)) {
            // Confirming the invalid-folder dialog restarts picking and again allows the default
            // folder to be created.
            pickEBookDownloadPath(true);
        }
    }
}
