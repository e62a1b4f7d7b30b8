/*
 * An error screen for when Play services cannot be used. It shows the PlayServicesUtils error
 * string inside a formatted message. A fix button appears only when that error is recoverable, and
 * it opens the Play services error dialog with request code 1.
 */
package ee.syrenor.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ee.syrenor.R;
import ee.syrenor.util.PlayServicesUtils;

public class PlayServicesFragment extends EmptyStateFragment {

    public static PlayServicesFragment newInstance() {

        return new PlayServicesFragment();
    }

    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View rootView;
        TextView playServicesErrorMessage;
        Button fixButton;

        rootView = inflater.inflate( R.layout.play_services_fragment_layout, container, false );

        playServicesErrorMessage = (TextView) rootView.findViewById( R.id.text_play_services_error );
        playServicesErrorMessage.setText( getString( R.string.text_play_services_missing, PlayServicesUtils.getErrorString( getActivity() ) ) );

        fixButton = (Button) rootView.findViewById( R.id.button_play_services_fix );
        // For an unrecoverable error the button is removed from the layout entirely, leaving only
        // the message.
        fixButton.setVisibility( PlayServicesUtils.isRecoverableError( getActivity() ) ? View.VISIBLE : View.GONE );
        fixButton.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick( View v ) {

                PlayServicesUtils.showPlayServicesErrorDialog( getActivity(), 1 );
            }
        } );

        return rootView;
    }
}
