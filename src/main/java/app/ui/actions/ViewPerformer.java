/*
 * Defines a callback that applies an action to a View: perform receives the view and one of the
 * ViewAction subtypes nested here, and returns a boolean.
 */
package app.ui.actions;

import android.view.View;

public interface ViewPerformer {
    abstract class ActionDrag extends ViewAction {}

    abstract class ActionFling extends ViewAction {}

    abstract class ActionEdit extends ViewAction {}

    abstract class ActionHold extends ViewAction {}

    abstract class ActionGrab extends ViewAction {}

    abstract class ActionCompose extends ViewAction {}

    abstract class ActionBind extends ViewAction {}

    abstract class ViewAction {}

    boolean perform(View view, final ViewAction action);

}
