/*
 * Adapts a list of Evento objects to RecyclerView rows and tracks one selected row.
 * onCreateViewHolder inflates the event layout and builds an EventViewHolder, which reports taps
 * back to OnClick. OnClick moves the selection when keepSelection is on, then passes the tapped
 * Evento to the registered OnItemClickCallback. onBindViewHolder draws each row's text and
 * selected state. setOnItemClickCallback must be called before rows are created, because a holder
 * is wired for taps only when a callback exists at its creation.
 */
package io.produtor.passeioprodutor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.produtor.passeioprodutor.R;
import io.produtor.passeioprodutor.adapters.interfaces.OnItemClickCallback;
import io.produtor.passeioprodutor.adapters.viewholders.ClickableViewHolder;
import io.produtor.passeioprodutor.adapters.viewholders.EventViewHolder;
import io.produtor.passeioprodutor.models.Evento;

import java.util.ArrayList;
import java.util.Collection;

public class EventAdapter extends RecyclerView.Adapter<EventViewHolder> implements ClickableViewHolder.OnClickCallback
{
    /**
     * The caller's list itself is kept, not a copy, so addAll changes that list, and changes made
     * to it elsewhere show up after a notify.
     */
    protected ArrayList<Evento> data = null;
    protected OnItemClickCallback callback;
    protected boolean keepSelection;
    /**
     * -1 means no row is selected; onBindViewHolder compares this value with each position.
     */
    protected int selectedItemIndex;
    protected Context context;

    public EventAdapter(ArrayList<Evento> data)
    {
        this.data = data;
        this.selectedItemIndex = -1;
    }

    public void setSelectedItemIndex(int index)
    {
        this.selectedItemIndex = index;
    }

    public void setOnItemClickCallback(OnItemClickCallback callback)
    {
        this.callback = callback;
    }

    protected void invokeOnItemClickCallback(Evento item)
    {
        if (this.callback != null)
            this.callback.OnItemClick(item);
    }

    public void addAll(Collection<Evento> itemList) {
        data.addAll(itemList);
        notifyDataSetChanged();
    }

    /**
     * Gives -1 both when there is no list and when the item is not in it.
     */
    public int indexOf(Evento item) {
        if (this.data == null)
            return -1;

        return this.data.indexOf(item);
    }

    public int size() {
        return data.size();
    }

    public Evento get(int position) {
        return data.get(position);
    }

    protected View getInflatedLayout(Context context, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.template_event_item, null);
        return view;
    }

    protected EventViewHolder getItemViewHolder(View view, int viewType) {
        EventViewHolder viewHolder = new EventViewHolder(view);
        // Holders created while no callback is set never report taps, even if a callback is set
        // later.
        if (callback != null)
            viewHolder.setOnItemClickCallback(this);
        return viewHolder;
    }

    @Override
    public void OnClick(int index) {
        // A tap while the list has a pending update reports no row: it is ignored.
        if (index == RecyclerView.NO_POSITION)
            return;
        refreshSelection(index);
        this.invokeOnItemClickCallback(this.data.get(index));
    }

    /**
     * refreshSelection runs first, so with keepSelection on both the old and the new row are
     * redrawn; the index is then stored in any case.
     */
    public void forceSelection(int index) {
        refreshSelection(index);
        setSelectedItemIndex(index);
    }

    private void refreshSelection(int index) {
        // Both rows are redrawn so the old one loses its highlight. Example: with row 2 selected,
        // a tap on 5 redraws row 2, stores 5, then redraws row 5.
        if (keepSelection && this.selectedItemIndex != index) {
            notifyItemChanged(this.selectedItemIndex);
            this.selectedItemIndex = index;
            notifyItemChanged(this.selectedItemIndex);
        }
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        context = parent.getContext();
        View view = getInflatedLayout(context, viewType);
        EventViewHolder viewHolder = getItemViewHolder(view, viewType);
        return viewHolder;
    }

    public void setKeepSelection(boolean value) {
        keepSelection = value;
    }

    @Override
    public void onBindViewHolder(final EventViewHolder holder, final int position) {
        // The selected state is set on every bind because row views are reused; without it a
        // recycled row would keep another item's highlight.
        Evento item = data.get(position);

        //Pinta o item se estiver marcado
        holder.setSelected(selectedItemIndex == position);

        if (item != null)
            holder.setProperties(item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
