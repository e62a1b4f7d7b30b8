/*
 * Opens an e-book file given by path and MIME type. When a reader app is installed, the book goes
 * straight to it and the activity closes. Otherwise a dialog offers to install the reader, cancel,
 * or open the file in another app. The path and MIME are copied into the dialog's bundle, so
 * onDialogEvent can read them back once a button is chosen. SessionManager logError and logEvent
 * are called in onCreate and onDestroy.
 */
package ee.syrenor.activity;

import app.logging.Logger;

import android.os.Bundle;

import com.squareup.otto.Subscribe;

import ee.syrenor.R;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.util.AppUtil;

public class EBookLauncherActivity extends BaseAuthActivity
{

    private void openBook ( String bookPath, String mime )
    {
        Logger.log ( "handleIntent: " + bookPath );

        if ( AppUtil.isApolloReaderInstalled ( this ) )
        {
            AppUtil.startOpenEBookInApolloReader ( this, bookPath, mime );

            Logger.log ( "We have reader installed, opening it there .." );

            finish ();
        }
        else
        {
            Logger.log ( "handleIntent: Prompting the user .." );

            Bundle bundle = new Bundle ();

            bundle.putString ( "ee.syrenor.EXTRA_BOOK_PATH", bookPath );
            bundle.putString ( "ee.syrenor.EXTRA_BOOK_MIME", mime );

            DialogUtil.showDialogFragment (
                this,
                MessageDialogFragment.newInstance ( getString ( R.string.title_open_ebook ),
                    getString ( R.string.text_do_you_want_to_install_the_ereader ),
                    getString ( R.string.btn_install ), getString ( R.string.btn_cancel ),
                    getString ( R.string.btn_open_elsewhere ), bundle ),
                "ee.syrenor.EBookLauncherActivity.TAG_DIALOG_PROMPT_INSTALL" );
        }
    }


    @ Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );

        SessionManager.getInstance ( this ).logError ( this );

        // The book is opened only on first creation. Recreating the activity while the dialog is
        // shown therefore neither reopens the file nor prompts a second time.
        if ( ( savedInstanceState == null ) && ( getIntent ().getExtras () != null )
            && getIntent ().getExtras ().containsKey ( "ee.syrenor.EXTRA_BOOK_PATH" ) )
        {
            openBook ( getIntent ().getExtras ().getString ( "ee.syrenor.EXTRA_BOOK_PATH" ),
                getIntent ().getExtras ().getString ( "ee.syrenor.EXTRA_BOOK_MIME" ) );
        }
    }

    @ Override
    protected void onDestroy ()
    {
        SessionManager.getInstance ( this ).logEvent ( this );

        super.onDestroy ();
    }

    @ Subscribe
    public void onDialogEvent ( DialogEvent event )
    {
        // Events that carry another dialog's tag are ignored.
        if ( event.isFor ( "ee.syrenor.EBookLauncherActivity.TAG_DIALOG_PROMPT_INSTALL" ) )
        {
            // Action 0 is the install button, action 2 the open elsewhere button
            if ( event.isForAction ( 0 ) )
            {
                AppUtil.openPlayStore ( this, "ee.syrenor.reader" );
            }
            else if ( event.isForAction ( 2 )
                && ( event.getBundle () != null ) )
            {
                AppUtil.startOpenEBook ( this,
                    event.getBundle ().getString ( "ee.syrenor.EXTRA_BOOK_PATH" ),
                    event.getBundle ().getString ( "ee.syrenor.EXTRA_BOOK_MIME" ),
                    getString ( R.string.title_open_ebook ) );
            }
            else
            {
                finish ();
            }
        }
    }
}
