/*
 * Background task that sends its JSON payload as a string to every TaskListener in TaskRegistry
 * whose task id is in taskIds, calling deliver with the task time. Unlike ConditionalNotifyTask,
 * it does no duplicate check and stores nothing.
 */
package app.task;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

import app.task.listener.TaskListener;
import app.task.registry.TaskRegistry;

public class NotifyTask extends BaseRequestTask {

  public NotifyTask(AsyncTaskBase.RequestCallback requestCallback, HashSet taskIds, JSONObject payload, long time) {
    super(requestCallback, taskIds, payload, time);
  }

  private void notifyListeners(String result) {
    TaskRegistry taskRegistry = TaskRegistry.getInstance();
    if (taskRegistry != null) {
      Iterator<TaskListener> iterator = ((Collection<TaskListener>) taskRegistry.getTasks()).iterator();
      while (iterator.hasNext()) {
          TaskListener taskListener = iterator.next();
          if (taskIds.contains(taskListener.getTaskId())) {
              taskListener.getCallback().deliver(result, time);
          }
      }
    }
  }

  @Override
  protected void deliverResult(String result) {
    // Listeners are called first, then the base delivery. A null registry skips only the
    // listeners.
    notifyListeners(result);
    super.deliverResult(result);
  }

  @Override
  protected String doInBackground(Object[] params) {
    return payload.toString();
  }

  @Override
  protected void onPostExecute(Object result) {
    deliverResult((String) result);
  }
}
