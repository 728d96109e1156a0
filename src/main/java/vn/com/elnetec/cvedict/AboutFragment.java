/*
 * Shows a bundled HTML page from the app's assets in a WebView and sets the host activity's title
 * each time it resumes. The inflated view is kept in a field and returned on later onCreateView
 * calls, so the page loads once per fragment instance.
 */
package vn.com.elnetec.cvedict;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class AboutFragment extends Fragment {
    private WebView webView;
    private  View rootView;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private AboutListener listener;

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is stored as the listener only when it implements AboutListener; otherwise
        // listener stays null.
        if (context instanceof AboutListener) {
            listener = (AboutListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Because rootView is reused, switching away from this fragment and back returns the same
        // WebView without reloading the asset.
        if(rootView == null){

            rootView = inflater.inflate(R.layout.fragment_about, container, false);
            webView = rootView.findViewById(R.id.webview_about);
            webView.loadUrl("file:///android_asset/about.html");
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // The host must be a MainActivity; the cast below fails with any other activity.
        super.onResume();
        ((MainActivity) getActivity()).setActivityTitle("Giới thiệu");
    }

    public interface AboutListener {
    }
}
