/*
 * Shows a list of SpecialEvent items in a RecyclerView, with each row giving a title, a date and a
 * picture loaded from the event's image URI. onCreateViewHolder loads the font into the typeface
 * field and then builds a MyViewHolder, whose constructor applies that font and sets up the tap
 * and long-press handlers. onBindViewHolder fills a row and falls back to a bundled picture when
 * the image cannot be read. Touches are passed on as the event's id, not its list position, to the
 * listener set through setOnEventClickListener.
 */
package com.dradaza.ngay.yeu.android.love.counter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradaza.ngay.yeu.android.love.counter.R;
import com.dradaza.ngay.yeu.android.love.counter.obj.SpecialEvent;
import com.dradaza.ngay.yeu.android.love.counter.utils.BitmapUtils;
import com.dradaza.ngay.yeu.android.love.counter.utils.PathUtil;
import com.github.vipulasri.timelineview.TimelineView;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.MyViewHolder> {
    private List<SpecialEvent> listNote;
    private Context context;
    private int id;
    private Typeface typeface;

    /**
     * Stays null until setOnEventClickListener is called, and the row handlers call it without a
     * check, so it must be set before a user can touch a row.
     */
    private onEventClicked listener;

    /**
     * Constructor of event adapter
     *
     * @param context
     * @param id
     * @param listNote
     */
    public EventAdapter(Context context, int id, List<SpecialEvent> listNote) {
        this.context = context;
        this.id = id;
        this.listNote = listNote;
        listener = null;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event, parent, false);
        // Must run before the holder is built on the next line, because the MyViewHolder
        // constructor reads this field to style its title and date.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/VL_Andalusia.otf");
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SpecialEvent event = listNote.get(position);
        holder.eTitle.setText(event.getTitle());
        holder.eDate.setText(event.getDate());
        try {
            String path;
            // The image URI is resolved to a file path and decoded, and then makeScaled is given
            // 600 and that path to produce the bitmap that is shown.
            Uri uri = Uri.parse(event.getImage());
            path = PathUtil.getPath(context, uri);
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            bitmap = BitmapUtils.makeScaled(600, bitmap, path);
            Canvas canvas = new Canvas();
            Paint paint = new Paint();
            paint.setAlpha(200);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            Drawable bgr = new BitmapDrawable(context.getResources(), bitmap);
            // Below Jelly Bean the decoded image is not applied, so the row keeps whatever
            // drawable its view already had.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.eImg.setImageDrawable(bgr);
            }
        } catch (URISyntaxException | IOException e) {
            e.printStackTrace();
            holder.eImg.setImageResource(R.drawable.rc_bg);
        }
    }

    /**
     * An interface for open show note activity or delete the note.
     */
    public interface onEventClicked {
        /**
         * Both callbacks receive the SpecialEvent id of the touched row.
         */
        void onEventClick(int id);

        void onEventLongClick(int id);
    }

    /**
     * Set a listener of event
     *
     * @param listener
     */
    public void setOnEventClickListener(onEventClicked listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return listNote.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView eTitle;
        private TextView eDate;
        private ImageView eImg;
        private TimelineView timeLine;

        /**
         * View holder made up with 3 views: title, date, image and a timeline view.
         * One touch to open show note act, Long touch to delete.
         *
         * @param itemView
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            eTitle = (TextView) itemView.findViewById(R.id.e_title);
            eDate = (TextView) itemView.findViewById(R.id.e_date);
            eImg = (ImageView) itemView.findViewById(R.id.e_img);
            timeLine = (TimelineView) itemView.findViewById(R.id.time_line);

            eTitle.setTypeface(typeface);
            eDate.setTypeface(typeface);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current place in listNote, and that place
                    // is turned into the event's id before it reaches the listener.
                    listener.onEventClick(listNote.get(getAdapterPosition()).getId());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onEventLongClick(listNote.get(getAdapterPosition()).getId());
                    // Returning true consumes the long press, so it is not also handled as a plain
                    // tap.
                    return true;
                }
            });
        }
    }
}
