/*
 * Shows the sign-up screen: onCreate sets the layout and toolbar title, then adds a
 * RegisterFragment built with the exit mode from the intent.
 */
package ee.syrenor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ee.syrenor.R;
import ee.syrenor.fragment.RegisterFragment;

public class RegisterActivity extends BaseAuthActivity {

    private void showRegisterFragment(int exitMode) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        RegisterFragment registerFragment = (RegisterFragment) fragmentManager.findFragmentByTag("ee.syrenor.TAG_FRAGMENT_REGISTER");
        // Skips adding when the fragment already exists, as after recreation.
        if (registerFragment != null) {
            return;
        }

        registerFragment = RegisterFragment.newInstance(exitMode);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.layout_fragment_container, registerFragment, "ee.syrenor.TAG_FRAGMENT_REGISTER");
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_activity_layout);

        setupToolbar(getString(R.string.title_sign_up), true);

        Bundle extras = getIntent().getExtras();
        // The exit mode is 0 when there are no extras or the key is missing.
        showRegisterFragment(extras != null ? extras.getInt("ee.syrenor.EXTRA_EXIT_MODE") : 0);
    }
}
