package com.torrolia.cobragold;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class HelpActivity extends AppCompatActivity {

    private WebView webView;
    private Toolbar toolbar;

    /**
     * Must run after setContentView, because it looks up the web view in the inflated layout. The
     * page comes from UrlConfig's probeUrl.
     */
    private void loadHelpPage() {

        webView = (WebView) findViewById(R.id.web_view);

        // show the web page in webview but not in web browser
        webView.setWebViewClient(new WebViewClient());

        // load the page from a url
        webView.loadUrl(new UrlConfig().probeUrl);
    }



    /**
     * Also needs the layout inflated first. The navigation icon closes the screen rather than
     * going to a parent.
     */
    public void setupToolbar() {

        //Getting the Toolbar object from the view

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        //Setting the title of the toolbar

        toolbar.setTitle(MyApplication.getAppContext().getString(R.string.txt_help));

        //Setting the Toolbar as the action bar for the activity


        setSupportActionBar(toolbar);



        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Handling navigation click event
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends this activity, which returns to whatever screen started it.
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        loadHelpPage();
        setupToolbar();
    }

}
