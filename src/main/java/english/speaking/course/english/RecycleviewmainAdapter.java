/*
 * Abstract adapter over plain ViewHolders; concrete subclasses supply creation, binding and item
 * count.
 */
package english.speaking.course.english;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecycleviewmainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
