// Stand-in for the bar POS back-end web service (not part of the app): one web-service method, registered by name in PubServer.
package pubserver;

import java.util.Map;

import org.json.JSONObject;

/** One web-service method: gets the store and the decoded form parameters, returns the reply JSON (with "result"). */
public interface Method
{
	JSONObject call(Store s, Map<String, String> p) throws Exception;
}
