// Stand-in for the pay SDK's result listener.
package org.b;

import org.json.JSONObject;

public interface r {
    void onResult(JSONObject json);
}
