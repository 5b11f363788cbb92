/*
 * Stand-in for the A/B config centre client (com.tortetix.abtestcenter.AbtestCenterService): a
 * small working replacement. A request answers, on a worker thread, the config ids asked for
 * from the table shipped beside it (AbtestConfigTable); an id missing from the table answers
 * status 400. A status set by answerStatus (a test's own call) answers the next request for
 * that id alone, as a failing server would. Nothing is sent over the network.
 */
package com.tortetix.abtestcenter;

import android.content.Context;

import com.gau.utils.net.request.THttpRequest;
import com.tortetix.abtestcenter.exception.ParamException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AbtestCenterService {
    public interface a {
        void a(String response);

        void a(THttpRequest request, int responseCode);

        void a(THttpRequest request, String reason, int code);
    }

    private static final Map<Integer, Integer> STATUSES = new ConcurrentHashMap<>();

    private final int[] ids;

    private AbtestCenterService(Builder builder) {
        ids = builder.ids;
    }

    /** The next request for the id is answered {"status":status} alone. */
    public static void answerStatus(int id, int status) {
        STATUSES.put(id, status);
    }

    /** Ends the exchange; each request stands alone, so nothing is held. */
    public void a() {
    }

    public void a(final a callback) throws ParamException {
        if (ids == null || ids.length == 0) {
            throw new ParamException("no config id given");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.a(answer());
            }
        }, "abtest-center").start();
    }

    private String answer() {
        StringBuilder infos = null;
        for (int id : ids) {
            Integer status = STATUSES.remove(id);
            if (status != null) {
                return "{\"status\":" + status + "}";
            }
            String entry = AbtestConfigTable.INFOS.get(id);
            if (entry == null) {
                return "{\"status\":400}";
            }
            // One reply carries one infos object: the first id's entry.
            if (infos == null) {
                infos = new StringBuilder(entry);
            }
        }
        return "{\"status\":200,\"datas\":{\"infos\":" + infos + "}}";
    }

    public static class Builder {
        public enum Entrance {
            MAIN_PACKAGE
        }

        private int[] ids;

        public Builder a(int[] ids) {
            this.ids = ids;
            return this;
        }

        public Builder a(int appId) {
            return this;
        }

        public Builder b(int productId) {
            return this;
        }

        public Builder c(int version) {
            return this;
        }

        public Builder a(String country) {
            return this;
        }

        public Builder b(String buyChannel) {
            return this;
        }

        public Builder a(Entrance entrance) {
            return this;
        }

        public Builder d(int upgradeDays) {
            return this;
        }

        public Builder c(String androidId) {
            return this;
        }

        public Builder e(int upgradeType) {
            return this;
        }

        public AbtestCenterService a(Context context) {
            return new AbtestCenterService(this);
        }
    }
}
