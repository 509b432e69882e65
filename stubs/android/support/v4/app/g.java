// Stand-in for the support library's Fragment, under the shrunk names the code uses: it hands on
// to the framework's android.app.Fragment.
package android.support.v4.app;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public class g extends Fragment {

	// onCreateView
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	// onCreateOptionsMenu
	public void a(Menu menu, MenuInflater inflater) {
	}

	// onActivityCreated
	public void d(Bundle savedInstanceState) {
	}

	// setHasOptionsMenu
	public final void d(boolean hasMenu) {
		setHasOptionsMenu(hasMenu);
	}

	// getActivity
	public final h l() {
		// Unlike the support library, which returns its FragmentActivity directly, this stub casts
		// the framework's activity, throwing ClassCastException when the host is not an h.
		return (h) getActivity();
	}

	// getResources
	public final Resources m() {
		return getResources();
	}

	// getString
	public final String b(int resId) {
		return getString(resId);
	}

	// getText
	public final CharSequence a_(int resId) {
		return getText(resId);
	}

	// onResume
	public void t() {
	}

	// onPause
	public void u() {
	}

	// onDestroy
	public void v() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		a(menu, inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		d(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		t();
	}

	@Override
	public void onPause() {
		super.onPause();
		u();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		v();
	}
}
