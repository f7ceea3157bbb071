// Stand-in for the support library's DialogFragment, whose short member names the renderer calls and
// no served package has: it hands each of them on to the framework's DialogFragment.
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogFragment extends android.app.DialogFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		a(savedInstanceState);
	}

	@Override
	public void onStart() {
		c();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container);
	}

	public void a(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void c() {
		super.onStart();
	}

	public View a(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	public void a(int theme) {
		setStyle(STYLE_NORMAL, theme);
	}

	public void a() {
		dismiss();
	}
}
