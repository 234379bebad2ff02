/*
 * Alert of one line as read from XML: the line id and the wrapper that holds its AlertDirection
 * entries.
 */
package fr.ixsator.android_v2.http.rest.response.xmlResponse;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Alert", strict = false)
public class AlertResponse {

    @Element(name="LineId", required=false)
    public int lineId;

    @Element(name="AlertDirections", required=false)
    public ListAlertDirectionResponse listAlertDirectionResponse;

    public AlertResponse() {
    }

    /**
     * Unwraps ListAlertDirectionResponse. Throws NullPointerException if no AlertDirection child
     * was read, or through the dereference if AlertDirections was absent.
     */
    public List<AlertDirectionResponse> getListAlertByDirectionLine() {
        if (listAlertDirectionResponse.alertDirections == null) {
            throw new NullPointerException("obj must not be null");
        } else {
            return listAlertDirectionResponse.alertDirections;
        }
    }

    public int getLineId() {
        // Clamps negative ids to 0, so -3 gives 0 and 42 gives 42. An absent LineId already reads
        // as 0.
        return lineId > 0 ? lineId : 0;
    }

}
