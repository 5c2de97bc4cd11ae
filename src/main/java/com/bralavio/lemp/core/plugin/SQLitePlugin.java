/*
 * Passes JSON database commands to the SqliteInterface singleton. The request's id picks the
 * operation, optional fields under param supply its arguments, and the JSON result goes back
 * through listener.resultCallback under the request's callback name. All database work runs inside
 * a task handed to the executor that SqliteInterface returns. When that executor is null, a
 * failure object is sent instead.
 */
package com.bralavio.lemp.core.plugin;

import com.bralavio.lemp.core.util.db.SqliteInterface;

import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLitePlugin extends LPCPlugin {
	@Override
	protected void executeWithParam(
			final JSONObject data) {
		Executor excutor = SqliteInterface.getInstance().getCurrentThread();
		if (excutor != null) {
			excutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject result = new JSONObject();
						// A missing id throws here, and the catch only prints it, so no callback
						// is sent for that request.
						String id = data.getString("id");
						String callback = "";
						if (data.has("param")) {
							JSONObject paramobject = data.getJSONObject("param");
							JSONArray bind_array = new JSONArray();
							JSONArray args=new JSONArray();
							// Each optional field defaults to an empty string or empty array, so
							// the operation still runs with blanks when a field is absent; for
							// example, INSERT with no table passes table "".
							String db_name = "";
							if (paramobject.has("db_name")) {
								db_name = paramobject.getString("db_name");
							}
							String query = "";
							if(paramobject.has("query")) {
								query = paramobject.getString("query");
							}
							String table = "";
							if(paramobject.has("table")) {
								table = paramobject.getString("table");
							}
							String where = "";
							if(paramobject.has("where")) {
								where = paramobject.getString("where");
							}
							if(paramobject.has("bind_array")) {
								bind_array = paramobject.getJSONArray("bind_array");
							}
							if(paramobject.has("args")) {
								args = paramobject.getJSONArray("args");
							}

							if (paramobject.has("callback")) {
								callback = paramobject.getString("callback");
							}

							if (id.equals("OPEN_DATABASE")) {

								result.put("result", SqliteInterface.getInstance().openDatabase(db_name));
							} else if (id.equals("CLOSE_DATABASE")) {

								result.put("result", SqliteInterface.getInstance().closeDatabase());
							} else if (id.equals("BEGIN_TRANSACTION")) {

								result.put("result", SqliteInterface.getInstance().beginTransaction());
							} else if (id.equals("SET_TRANSACTION_SUCCESSFUL")) {

								result.put("result", SqliteInterface.getInstance().setTransactionSuccessful());
							} else if (id.equals("END_TRANSACTION")) {

								result.put("result", SqliteInterface.getInstance().endTransaction());
							} else if (id.equals("INSERT")) {
								result.put("result", SqliteInterface.getInstance().insert(table,args));
							} else if (id.equals("UPDATE")) {
								result.put("result", SqliteInterface.getInstance().update(table,where,bind_array,args));
							} else if (id.equals("DELETE")) {
								result.put("result", SqliteInterface.getInstance().delete(table,where,bind_array));
							} else if (id.equals("COMMIT_TRANSACTION")) {
								result.put("result", SqliteInterface.getInstance().commitTransaction());
							} else if (id.equals("ROLLBACK_TRANSACTION")) {
								result.put("result", SqliteInterface.getInstance().rollbackTransaction());
							} else if (id.equals("EXECUTE_SQL")) {
								// The verb is matched by prefix on the lowercased text, so "INSERT
								// INTO t ..." goes to executeInsert. A query starting with a space
								// or a comment falls through to executeSql. These branches replace
								// result with the text SqliteInterface returns, which must parse
								// as a JSON object, or the task ends without a callback.
								if(query.toLowerCase().startsWith("insert")) {
									String str = SqliteInterface.getInstance().executeInsert(query,bind_array);
									result = new JSONObject(str);
								} else if(query.toLowerCase().startsWith("update")) {
									String str = SqliteInterface.getInstance().updateDelete(query,bind_array);
									result = new JSONObject(str);
								} else if(query.toLowerCase().startsWith("delete")) {
									String str = SqliteInterface.getInstance().updateDelete(query,bind_array);
									result = new JSONObject(str);
								} else {
									// bind_array always holds at least an empty array, so the
									// bound overload runs only when it has one or more entries.
									String str = (bind_array != null && bind_array.length() > 0  && !bind_array.equals("") ) ? SqliteInterface.getInstance().executeSql(query,bind_array) : SqliteInterface.getInstance().executeSql(query);
									result = new JSONObject(str);
								}
							} else if (id.equals("EXECUTE_BATCH_SQL")) {
								if(query.toLowerCase().startsWith("insert")) {
									String str = SqliteInterface.getInstance().executeBatchInsert(query,bind_array);
									result = new JSONObject(str);
								} else {
									// Unlike the other branches, this string is not parsed; it is
									// sent as the "data" field next to result true.
									String str = SqliteInterface.getInstance().executeBatchSql(query,bind_array);
									result.put("result", true);
									result.put("data", str);
								}
							} else if (id.equals("EXECUTE_SELECT")) {
								String str = (bind_array != null && bind_array.length() > 0  && !bind_array.equals("") ) ? SqliteInterface.getInstance().executeSelect(query,bind_array) : SqliteInterface.getInstance().executeSelect(query);
								result = new JSONObject(str);
							}
						}
						// Also reached for an unknown id or a missing param, in which case
						// callback is "" and result is empty.
						listener.resultCallback("callback", callback, result);


					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			try {
				JSONObject resultObj = new JSONObject();
				resultObj.put("result",false);
				resultObj.put("exception_msg","Excutor is null");

				// Here param is required: if it is missing, getJSONObject throws and the failure
				// object is never sent.
				JSONObject paramobject = data.getJSONObject("param");
				String callback = "";
				if (paramobject.has("callback")) {
					callback = paramobject.getString("callback");
				}
				listener.resultCallback("callback", callback, resultObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
