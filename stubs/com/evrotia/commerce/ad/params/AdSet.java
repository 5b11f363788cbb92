/*
 * Stand-in for the ad SDK's list of accepted ad kinds (com.evrotia.commerce.ad).
 */
package com.evrotia.commerce.ad.params;

import java.util.ArrayList;
import java.util.List;

public class AdSet {
    public final List<AdType> types = new ArrayList<>();

    public static class AdType {
        public final int source;
        public final int type;

        public AdType(int source, int type) {
            this.source = source;
            this.type = type;
        }
    }

    public static class Builder {
        private final AdSet set = new AdSet();

        public Builder add(AdType type) {
            set.types.add(type);
            return this;
        }

        public AdSet build() {
            return set;
        }
    }
}
