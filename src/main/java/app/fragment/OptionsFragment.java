/*
 * Hosts the file list: creating its view builds a new FileListFragment and DirectoryFragment and
 * puts the file list into fragment_container. showFragment reads the activity from ActivityHolder,
 * so the holder must already be set when this view is created.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.state.ActivityHolder;

import grant.amr.to.mp3.R;

public class OptionsFragment extends Fragment {

    public FileListFragment fileFragment;
    public DirectoryFragment directoryFragment;
    public View rootView;

    public final void showFragment() {
        // A destroyed activity cannot take a fragment transaction, so the call returns without
        // doing anything.
        if (ActivityHolder.getInstance().activity.isDestroyed()) return;

        try {
            FragmentManager fragmentManager = ActivityHolder.getInstance().activity.getSupportFragmentManager();

            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                transaction.remove(fileFragment);
                transaction.replace(R.id.fragment_container, fileFragment);


                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                // commitAllowingStateLoss lets the commit go ahead after the activity has saved
                // its state, where commit would throw; any other failure is only logged.
                transaction.commitAllowingStateLoss();

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_options, container, false);

        // Fresh instances each time the view is created, so no list state carries over from an
        // earlier view; only fileFragment is placed in the container.
        fileFragment = new FileListFragment();
        directoryFragment = new DirectoryFragment();

        showFragment();

        return rootView;
    }


    @Override
    public void onPause() {
        // Called when the activity is going to the background

        super.onPause();
    }


}
