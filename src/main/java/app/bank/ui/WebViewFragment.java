/*
 * Hosts a WebView with JavaScript and DOM storage turned on, keeps link navigation inside the
 * view, and shows a loading dialog until the page reports that it is complete. onViewCreated
 * clears the cache and history and then picks the source from the arguments. In the dictionary
 * case it waits for TermRepository's callback and loads the static TermRepository.term content as
 * inline HTML. Errors in that path close the loader and show a warning.
 */
package app.bank.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvovia.alarmkur.R;

import app.feed2.ApiCallbacks;
import app.feed2.TermRepository;
import app.core.DialogHelper;
import dialogs.LoadingDialog;

/**
 * Shows a page from one of three sources, chosen by getArguments() values: inline HTML in
 * "content", a URL in "url", or a dictionary term loaded by TermRepository.
 */
public class WebViewFragment extends BaseFragment {

    WebView webView;

    /**
     * Created in onViewCreated and closed by whichever completion signal or error arrives first;
     * dismiss may be called more than once.
     */
    LoadingDialog loader;

    public static WebViewFragment newInstance() {
        return new WebViewFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.webView);
        loader = new DialogHelper().createLoadingDialog( this.getActivity());

        webView.setWebChromeClient(new WebChromeClient() {

            // Hide loader once the page is fully loaded
            public void onProgressChanged(WebView view, int progress) {
                // Both this callback at 100 and onPageFinished close the loader and show the view,
                // so whichever fires first ends the wait.
                if (progress == 100) {
                    loader.dismiss();
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                loader.dismiss();
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this same view and returning true keeps every link inside the
                // WebView instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }


        });

        // Cleared before loading so that each opening starts with no cached pages and no back
        // history.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);


        String url = this.getArguments().getString("url");
        String type = this.getArguments().getString("type");
        String content = this.getArguments().getString("content");


        // A missing "type" becomes "none", which takes the plain URL path below.
        if (type == null) {
            type = "none";
        }

        // Inline content takes priority over both "url" and "type".
        if (content != null) {
            webView.loadData(content, "text/html; charset=utf-8", "utf-8");
        } else {

            if (!type.equals("dictionary")) {
                webView.loadUrl(url);


            } else {


                TermRepository termContent = new TermRepository(this.getBaseActivity(), new ApiCallbacks.LoadCallback() {
                    @Override
                    public void onSuccess() {


                        // Nothing happens if the fragment has already left its activity.
                        if (WebViewFragment.this.getActivity() == null) return;
                        WebViewFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                webView.loadData(TermRepository.term.content, "text/html; charset=utf-8", "utf-8");
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        if (WebViewFragment.this.getActivity() == null) return;
                        WebViewFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loader.dismiss();
                                new DialogHelper().showWarningDialog(getBaseActivity(), getString(R.string.error_unknown), null);
                            }
                        });
                    }
                });
                // For the dictionary type, the "url" argument is passed to loadTerm and is not
                // loaded as a page.
                termContent.loadTerm(url);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }
}
