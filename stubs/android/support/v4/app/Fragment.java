// Stand-in for the Support Library's Fragment, on the platform's android.app.Fragment. The app
// overrides and calls it under both the real names and the short ones below.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

	// Each platform callback hands on to its short-named hook, which a page may override instead.

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		a(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		c(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		d(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		i();
	}

	@Override
	public void onPause() {
		super.onPause();
		j();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		l();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		m();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		a(requestCode, resultCode, data);
	}

	// onAttach
	public void a(Activity activity) {
	}

	// onCreate
	public void c(Bundle savedInstanceState) {
	}

	// onCreateView
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	// onActivityCreated
	public void d(Bundle savedInstanceState) {
	}

	// onResume
	public void i() {
	}

	// onPause
	public void j() {
	}

	// onDestroyView
	public void l() {
	}

	// onDestroy
	public void m() {
	}

	// onActivityResult
	public void a(int requestCode, int resultCode, Intent data) {
	}

	// getActivity
	public FragmentActivity b() {
		return (FragmentActivity) getActivity();
	}

	// getResources
	public Resources c() {
		return getResources();
	}

	// getString
	public String a(int resId) {
		return getString(resId);
	}

	// startActivity
	public void a(Intent intent) {
		startActivity(intent);
	}

	// startActivityForResult
	public void a(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	// setRetainInstance
	public void b(boolean retain) {
		setRetainInstance(retain);
	}
}
