/*
 * Ties AdFetcher to the info feed under the tag "InfoFlowAdFetcher", so each requester it creates
 * is a FetchedAdRequester.
 */
package com.cs.bd.infoflow.sdk.core.view.ad;

import android.content.Context;
import android.support.annotation.NonNull;

import com.cs.bd.infoflow.sdk.core.ad.AdFetcher;
import com.cs.bd.infoflow.sdk.core.ad.AdRequester;

public class InfoFlowAdFetcher extends AdFetcher {

    public InfoFlowAdFetcher(Context context, int pageId, @NonNull AdFetcher.AdFetchListener l) {
        super("InfoFlowAdFetcher", context, pageId, l);
    }

    @Override
    protected AdRequester createRequester(Context context, int adModuleId) {
        // Builds each requester from the fetcher's own context field, not from the context
        // argument.
        return new FetchedAdRequester(this.context, adModuleId);
    }
}
