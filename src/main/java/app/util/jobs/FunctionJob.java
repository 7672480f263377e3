package app.util.jobs;

import kotlin.jvm.functions.Function0;

/**
 * A job that runs once based on the function parameter.
 */
public final class FunctionJob extends Job {

  final String name;
  final boolean isRepeating;
  final Function0 action;

  public FunctionJob(String name, boolean isRepeating, Function0 action) {
      super(name, isRepeating);
      this.name = name;
      this.isRepeating = isRepeating;
      this.action = action;
  }

  @Override
  public long getDelay() {
    // Every call to getDelay runs the action again. The answer is always -1.
    this.action.invoke();
    return -1;
  }
}
