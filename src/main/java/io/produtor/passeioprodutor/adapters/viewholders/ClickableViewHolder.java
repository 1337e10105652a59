/*
 * Makes a RecyclerView row clickable. The constructor registers the holder as its item view's
 * click listener, and each tap is passed on as the holder's adapter position to the
 * OnClickCallback set on it, if any.
 */
package io.produtor.passeioprodutor.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public interface OnClickCallback {
        void OnClick(int position);
    }

    private OnClickCallback callback;

    public void setOnItemClickCallback(OnClickCallback callback) {
        this.callback = callback;
    }

    protected void invokeOnClickCallback() {
        // The position can be RecyclerView.NO_POSITION while the list has pending changes.
        if (callback != null)
            callback.OnClick(getAdapterPosition());
    }

    protected ClickableViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        this.invokeOnClickCallback();
    }
}
