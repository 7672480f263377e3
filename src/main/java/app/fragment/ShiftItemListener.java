/*
 * Handles taps and long presses on the month's shift list in HomeCalendarFragment. A tap opens
 * AddPlantaoActivity for the shift's group. A long press starts dragging the item view and arms
 * the fragment's delete and edit drop targets with the shift's ids.
 */
package app.fragment;

import app.calendar.TimeSlotAdapter;

import alarm.model.ScaleEntry;

import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import br.kms.plantaofacil.activity.AddPlantaoActivity;

class ShiftItemListener implements TimeSlotAdapter.OnSlotClickListener {
    final HomeCalendarFragment fragment;
    final TimeSlotAdapter slotAdapter;
    ShiftItemListener(HomeCalendarFragment fragment, TimeSlotAdapter tsAdapter) {
        this.fragment = fragment;
        this.slotAdapter = tsAdapter;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The shift's group id travels as "id_plantao", and the result comes back to
        // HomeCalendarFragment's onAddResult.
        ScaleEntry item = slotAdapter.getEntry(position).scale;
        Intent intent = new Intent(fragment.getContext(), AddPlantaoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id_plantao", item.getGroup());
        intent.putExtra("bundle", bundle);
        fragment.launcher.launch(intent);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        ScaleEntry item = slotAdapter.getEntry(position).scale;
        // The drag carries empty clip data; the dragged view itself is the local state, which
        // DragListener makes visible again on ACTION_DRAG_ENDED.
        ClipData data = ClipData.newPlainText("", "");
        View.DragShadowBuilder shadow = new View.DragShadowBuilder(view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.startDragAndDrop(data, shadow, view, 0);
        } else {
            //noinspection deprecation
            view.startDrag(data, shadow, view, 0);
        }

        // The item hides while its shadow moves, and both drop targets appear until the drag ends.
        view.setVisibility(View.INVISIBLE);
        fragment.getDeleteView().setVisibility(View.VISIBLE);
        fragment.getEditView().setVisibility(View.VISIBLE);
        fragment.getDeleteListener().setPlantaoId(item.getGroup());
        // The delete target also gets the entry id as its day id, for cancelling that entry's
        // alarms and deleting it.
        fragment.getDeleteListener().setDayId(item.getId());
        fragment.getEditListener().setPlantaoId(item.getGroup());
        return true;
    }
}
