package com.fensalia.cherokee.client.browser.call;

import com.fensalia.cherokee.client.ClientUpdate;
import com.fensalia.cherokee.client.Utils.ParseUtils;
import com.fensalia.cherokee.client.browser.listener.BrowserOpenWindowListener;
import com.fensalia.cherokee.client.constant.ClientConstants;
import com.fensalia.cherokee.client.helper.HttpHelper;

import org.apache.http.client.CookieStore;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * The page's call into the client: the first argument is a key from ClientConstants, the rest
 * are its arguments. Unknown keys answer null.
 */
public class CallBrowser extends BrowserFunction {

    public CallBrowser(Browser browser, String name) {
        super(browser, name);
    }

    @Override
    public Object function(Object[] arguments) {
        String key = (String) arguments[0];
        if (ClientConstants.API_KEY_OPEN_URL.equals(key)) {
            getBrowser().setUrl((String) arguments[1]);
            return ClientConstants.SUCCESS;
        }
        if (ClientConstants.API_KEY_OPEN_NEW_URL.equals(key)) {
            Browser browser = getBrowser();
            BrowserOpenWindowListener.openWindow(browser.getShell(), browser.getStyle()).setUrl((String) arguments[1]);
            return ClientConstants.SUCCESS;
        }
        if (ClientConstants.API_KEY_POST.equals(key)) {
            // url, URL-encoded cookie stream, data stream; answers the body and the cookie store
            // after the call, for the page's next post
            CookieStore cookieStore = ParseUtils.parseCookieStream((String) arguments[2]);
            String body = HttpHelper.connect(cookieStore, (String) arguments[1],
                    ParseUtils.parseDataStream((String) arguments[3]));
            return new Object[] { ParseUtils.base64encode(body), ParseUtils.serializeCookieStore(cookieStore) };
        }
        if (ClientConstants.API_KEY_CHECK_VERSION.equals(key)) {
            return new ClientUpdate().isNeedUpdate();
        }
        return null;
    }
}
