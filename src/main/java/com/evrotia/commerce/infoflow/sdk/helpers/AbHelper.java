/*
 * Lets the info-flow core create A/B-test requests through the ad SDK's HTTP handler. newHandler
 * adapts the handler's listener to the core's callback and hands the response on as its JSON
 * string. The handler adds a user_from parameter and runs its request through TaskExecutor when
 * started.
 */
package com.evrotia.commerce.infoflow.sdk.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.cs.bd.commerce.util.task.TaskExecutor;
import com.cs.bd.infoflow.sdk.core.wrapper.IAbHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.evrotia.commerce.ad.abtest.AbBean;
import com.evrotia.commerce.ad.abtest.AbTestHttpHandler;
import com.evrotia.commerce.ad.params.ClientParams;

import java.util.Map;

public class AbHelper implements IAbHelper {

    @Override
    public IAbHandler newHandler(Context context, String userId, final IAbCallback callback) {
        return new AbTestHandler(context, userId, new AbTestHttpHandler.IABTestHttpListener() {


            @Override
            public void onFinish(String requestUrl, AbBean response) {
                // Only the raw JSON of the parsed bean is forwarded, so the core does its own
                // parsing.
                callback.onFinish(requestUrl, response.getJsonStr());
            }

            @Override
            public void onException(String requestUrl, int errorCode) {
                callback.onException(requestUrl, errorCode);
            }
        });
    }

    public static class AbTestHandler extends AbTestHttpHandler implements IAbHelper.IAbHandler {

        private final Context context;

        public AbTestHandler(Context context, String userId, IABTestHttpListener listener) {
            super(context, userId, listener);
            this.context = context;
        }

        @Override
        protected Map<String, String> getParams() {
            // The locally stored client value takes priority. The environment helper's integer is
            // used only when the local value is null or empty.
            String userFrom = ClientParams.getFromLocal(context).getUseFrom();
            if (TextUtils.isEmpty(userFrom)) {
                Integer envUserFrom = Wrappers.get(IEnvHelper.class).getUserFrom();
                if (envUserFrom != null) {
                    userFrom = envUserFrom.toString();
                }
            }
            Map<String, String> params = super.getParams();
            // user_from is left out entirely when neither source gives a value, rather than being
            // sent empty.
            if (!TextUtils.isEmpty(userFrom)) {
                params.put("user_from", userFrom);
            }
            return params;
        }

        @Override
        public void start() {
            // start() only queues the request on TaskExecutor instead of calling startRequest on
            // the caller's thread.
            TaskExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    startRequest();
                }
            });
        }
    }
}
