/*
 * Background task that forwards its JSON payload to registered listeners only when it differs from
 * the payload last stored through the callback. doInBackground compares and stores the payload.
 * The payload string then goes, through update with the task time, to every TaskListener in
 * TaskRegistry whose task id is in taskIds.
 */
package app.task;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

import app.task.listener.TaskListener;
import app.task.registry.TaskRegistry;
import app.task.util.JsonValidator;

public class ConditionalNotifyTask extends BaseRequestTask {

  public ConditionalNotifyTask(AsyncTaskBase.RequestCallback requestCallback, HashSet taskIds, JSONObject payload, long time) {
    super(requestCallback, taskIds, payload, time);
  }

  private void notifyListeners(String result) {
    TaskRegistry taskRegistry = TaskRegistry.getInstance();
    if (taskRegistry != null) {
      Iterator<TaskListener> iterator = ((Collection<TaskListener>) taskRegistry.getTasks()).iterator();
      while (iterator.hasNext()) {
          TaskListener taskListener = iterator.next();
          if (taskIds.contains(taskListener.getTaskId())) {
              taskListener.getCallback().update(result, time);
          }
      }
    }
  }

  @Override
  protected void deliverResult(String result) {
    if (!TextUtils.isEmpty(result)) {
      notifyListeners(result);
    }
    super.deliverResult(result);
  }

  @Override
  protected String doInBackground(Object... params) {
    // Nothing to send when the payload matches the stored one
    if (JsonValidator.isDuplicate(payload, callback.getStore())) {
      return null;
    }
    // Stored before returning, so the next identical payload counts as a duplicate.
    callback.store(payload);
    return payload.toString();
  }

  @Override
  protected void onPostExecute(Object result) {
    deliverResult((String) result);
  }
}
