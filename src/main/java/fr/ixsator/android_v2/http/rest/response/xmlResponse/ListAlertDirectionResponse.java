/*
 * Wrapper for the AlertDirections element. Its AlertDirection children are inline, so no extra
 * list element sits between them.
 */
package fr.ixsator.android_v2.http.rest.response.xmlResponse;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class ListAlertDirectionResponse {

    @ElementList(name="AlertDirection", inline=true, required=false)
    public List<AlertDirectionResponse> alertDirections;
}
