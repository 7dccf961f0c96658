/*
 * Renders each ConstructionTruck as a list row whose icon, action buttons, text colour and comment
 * marker depend on the first entry of its ticket-status list. getView reuses inflated rows through
 * ViewHolder tags and binds click handlers that forward the row's truck to the single registered
 * onImageClickListener. It then calls getStatusImage, which both picks the icon and reconfigures
 * the row's buttons and colours. The visible buttons are placed by addToLinearLayout into
 * horizontal rows sized against the screen width, with removeParent detaching each button from its
 * previous row first. For some statuses the comment marker needs a Database lookup, so binding
 * those rows reads storage.
 */
package com.example.developer.aloma.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.developer.aloma.R;
import com.example.developer.aloma.STATUS;
import com.example.developer.aloma.constructors.ConstructionTruck;
import com.example.developer.aloma.constructors.TicketStatus;
import com.example.developer.aloma.database.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * Backed by the list passed to the constructor; getView may add a default status to items in that
 * list.
 */
public class AllItemsAdapter extends ArrayAdapter<ConstructionTruck> {

    /**
     * Set once in the constructor and used for inflation, drawables, the window service and new
     * row layouts.
     */
    private Context context;

    /**
     * One callback per tappable element of a row; each receives the truck bound to that row when
     * it was last drawn.
     */
    public interface onImageClickListener {
        void onIconClickListener(ConstructionTruck item);
        void onBeginEntClickListener(ConstructionTruck item);
        void onBeendeEntClickListener(ConstructionTruck item);
        void onBaustClickListener(ConstructionTruck item);
        void onWartenClickListener(ConstructionTruck item);
        void onKommentarClickListener(ConstructionTruck item);
        void onAblechnenClickListener(ConstructionTruck item);
        void onRuchClickListener(ConstructionTruck item);
        void onCommentClickListener(ConstructionTruck item);
    }

    /**
     * After setOnImageClickListener all nine fields hold the same listener. They stay null until
     * it is called, and the click handlers call them without a null check, so it must be set
     * before rows are tapped.
     */
    private onImageClickListener onImageClickListener;
    private onImageClickListener onBeginEntClickListener;
    private onImageClickListener onBeendeEntClickListener;

    private onImageClickListener onBaustClickListener;
    private onImageClickListener onWartenClickListener;
    private onImageClickListener onKommentarClickListener;
    private onImageClickListener onAblechnenClickListener;
    private onImageClickListener onRuchClickListener;
    private onImageClickListener onCommentImageClickListener;

    /**
     * The same layout id given to super is inflated by hand in getView.
     */
    public AllItemsAdapter(Context context, List<ConstructionTruck> objects) {
        super(context, R.layout.adapter_all_items, objects);
        this.context = context;
    }

    /**
     * Fans one listener out to every per-button field; calling it again replaces all of them at
     * once.
     */
    public void setOnImageClickListener(onImageClickListener listener) {
        this.onImageClickListener = listener;
        this.onBeginEntClickListener = listener;
        this.onBeendeEntClickListener = listener;
        this.onBaustClickListener = listener;
        this.onWartenClickListener = listener;
        this.onKommentarClickListener = listener;
        this.onAblechnenClickListener = listener;
        this.onRuchClickListener = listener;
        this.onCommentImageClickListener = listener;
    }

    /**
     * Recycles row views: a fresh view is inflated and its children cached in a ViewHolder stored
     * as the tag, while a recycled view yields its holder from the tag. Every field below is
     * therefore set again on each bind, because a recycled row may still show a previous item.
     */
    @SuppressLint({"SetTextI18n", "DefaultLocale", "InflateParams"})
    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_all_items, null);

            holder = new ViewHolder();
            holder.status = view.findViewById(R.id.status);
            holder.mark = view.findViewById(R.id.mark);
            holder.material = view.findViewById(R.id.material);
            holder.mass = view.findViewById(R.id.mass);

            holder.btnBeginEnt = view.findViewById(R.id.btnBeginEnt);
            holder.btnBeendeEnt = view.findViewById(R.id.btnBeendeEnt);
            holder.btnBaust = view.findViewById(R.id.btnBaust);
            holder.btnWarten = view.findViewById(R.id.btnWarten);
            holder.btnKommentar = view.findViewById(R.id.btnKommentar);
            holder.btnAblechnen = view.findViewById(R.id.btnAblehnen);
            holder.btnRuch = view.findViewById(R.id.btnRuch);
            holder.buttonLayout = view.findViewById(R.id.buttonLayout);

            holder.commentImage = view.findViewById(R.id.commentImage);

            view.setTag(holder);
        } else holder = (ViewHolder) view.getTag();

        final ConstructionTruck constructionTruck = getItem(position);

        // Returns the view without binding when there is no item at this position.
        if (constructionTruck == null) {
            return view;
        }

        // An empty status list gets a toConstructionPl entry with time 0 and no comment, so index
        // 0 exists here and in getStatusImage; the entry stays in the truck's own list after this
        // call.
        if (constructionTruck.getTicketStatuses().size() == 0) {
            constructionTruck.getTicketStatuses().add(new TicketStatus(STATUS.toConstructionPl, 0, null));
        }

        TicketStatus currStatus = constructionTruck.getTicketStatuses().get(0);

        // Handlers are set on every bind so that a recycled row forwards the truck now at this
        // position, not the one it was first created for.
        holder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onImageClickListener.onIconClickListener(constructionTruck);
            }
        });

        holder.btnBeginEnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBeginEntClickListener.onBeginEntClickListener(constructionTruck);
            }
        });

        holder.btnBeendeEnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBeendeEntClickListener.onBeendeEntClickListener(constructionTruck);
            }
        });

        holder.btnBaust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBaustClickListener.onBaustClickListener(constructionTruck);
            }
        });

        holder.btnWarten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWartenClickListener.onWartenClickListener(constructionTruck);
            }
        });

        holder.btnKommentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onKommentarClickListener.onKommentarClickListener(constructionTruck);
            }
        });

        holder.btnAblechnen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAblechnenClickListener.onAblechnenClickListener(constructionTruck);
            }
        });

        holder.btnRuch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRuchClickListener.onRuchClickListener(constructionTruck);
            }
        });

        holder.commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCommentImageClickListener.onCommentClickListener(constructionTruck);
            }
        });

        // Besides returning the icon, this sets button visibility, the button rows and the text
        // colours on the holder.
        Bitmap bitmap = getStatusImage(constructionTruck, holder);

        // A null result leaves the ImageView's current image unchanged.
        if(bitmap != null) {
            holder.status.setImageBitmap(bitmap);
        }

        holder.mark.setText(constructionTruck.getMark());
        holder.material.setText(constructionTruck.getMaterial());
        // The mass is divided by 1000 and shown with two decimals, e.g. 12345 gives 12.35 T; the
        // decimal separator follows the default locale.
        double tons = constructionTruck.getMass() / 1000.0;
        holder.mass.setText(String.format("%.2f", tons) + " T");

        return view;
    }

    /**
     * Reads the status from index 0 of the ticket-status list, which getView has made non-empty.
     */
    private Bitmap getStatusImage(ConstructionTruck item, ViewHolder holder) {
        int status = item.getTicketStatuses().get(0).getStatus();

        // Initialize the picture with the ticket status as the icon
        Drawable drawIcon = null;
        // Only the listed statuses get an icon, and unloading and unloadWaiting share the clock
        // drawable; any other value leaves drawIcon null.
        switch (status) {
            case STATUS.toConstructionPl: // fetched
                drawIcon = ContextCompat.getDrawable(context, R.drawable.right_arrow);
                break;
            case STATUS.atConstructionPl: // at building
                drawIcon = ContextCompat.getDrawable(context, R.drawable.at_construction_pl);
                break;
            case STATUS.unloading: // unloading
                drawIcon = ContextCompat.getDrawable(context, R.drawable.unloading_clock);
                break;
            case STATUS.unloadStart: // unloading started
                drawIcon = ContextCompat.getDrawable(context, R.drawable.unloading_progress);
                break;
            case STATUS.unloadEnd: // unloaded
                drawIcon = ContextCompat.getDrawable(context, R.drawable.unloading_ok);
                break;
            case STATUS.unloadWaiting: // waiting
                drawIcon = ContextCompat.getDrawable(context, R.drawable.unloading_clock);
                break;
            case STATUS.toScalePl: // left building
                drawIcon = ContextCompat.getDrawable(context, R.drawable.left_arrow);
                break;
            case STATUS.atScalePl: // at scale
                drawIcon = ContextCompat.getDrawable(context, R.drawable.at_scale_pl);
                break;
            case STATUS.finish: // delivery done
                drawIcon = ContextCompat.getDrawable(context, R.drawable.check1);
                break;
            case STATUS.constructionZoneEnd: // delivery done and settled
                drawIcon = ContextCompat.getDrawable(context, R.drawable.check);
                break;
            default:
                //draw null
                break;
        }

        // Collects, in display order, the buttons that addToLinearLayout will place for this
        // status.
        List<Button> buttons = new ArrayList<>();

        switch(status)
        {

            // Travel and scale statuses hide the whole button area and use black text.
            case STATUS.toConstructionPl:
            case STATUS.atConstructionPl:
            case STATUS.toScalePl:
            case STATUS.atScalePl:
                holder.buttonLayout.setVisibility(View.GONE);
                holder.mark.setTextColor(Color.parseColor("#000000"));
                holder.mass.setTextColor(Color.parseColor("#000000"));
                holder.material.setTextColor(Color.parseColor("#000000"));
                break;


            // All seven action buttons are shown, and each is set VISIBLE explicitly because a
            // recycled row may have hidden some for another status.
            case STATUS.unloading:
                holder.buttonLayout.setVisibility(View.VISIBLE);
                holder.btnBeendeEnt.setVisibility(View.VISIBLE);
                holder.btnBaust.setVisibility(View.VISIBLE);
                holder.btnWarten.setVisibility(View.VISIBLE);
                holder.btnAblechnen.setVisibility(View.VISIBLE);
                holder.btnRuch.setVisibility(View.VISIBLE);
                holder.btnBeginEnt.setVisibility(View.VISIBLE);
                holder.btnKommentar.setVisibility(View.VISIBLE);
                buttons.add(holder.btnBeginEnt);
                buttons.add(holder.btnBeendeEnt);
                buttons.add(holder.btnBaust);
                buttons.add(holder.btnWarten);
                buttons.add(holder.btnKommentar);
                buttons.add(holder.btnAblechnen);
                buttons.add(holder.btnRuch);
                addToLinearLayout(buttons,holder.buttonLayout);

                holder.mark.setTextColor(Color.parseColor("#000000"));
                holder.mass.setTextColor(Color.parseColor("#000000"));
                holder.material.setTextColor(Color.parseColor("#000000"));
                break;

            // btnBeginEnt and btnAblechnen are hidden; the other five are shown and placed, with
            // btnRuch last.
            case STATUS.unloadStart:
                holder.buttonLayout.setVisibility(View.VISIBLE);
                holder.btnBeginEnt.setVisibility(View.GONE);
                holder.btnAblechnen.setVisibility(View.GONE);
                holder.btnRuch.setVisibility(View.VISIBLE);
                holder.btnBeendeEnt.setVisibility(View.VISIBLE);
                holder.btnBaust.setVisibility(View.VISIBLE);
                holder.btnWarten.setVisibility(View.VISIBLE);
                holder.btnKommentar.setVisibility(View.VISIBLE);
                buttons.add(holder.btnBeendeEnt);
                buttons.add(holder.btnBaust);
                buttons.add(holder.btnWarten);
                buttons.add(holder.btnKommentar);
                buttons.add(holder.btnRuch);
                addToLinearLayout(buttons,holder.buttonLayout);

                holder.mark.setTextColor(Color.parseColor("#000000"));
                holder.mass.setTextColor(Color.parseColor("#000000"));
                holder.material.setTextColor(Color.parseColor("#000000"));
                break;

            // Only btnBeginEnt and btnKommentar stay visible and are placed; the rest are hidden.
            case STATUS.unloadWaiting:
                holder.buttonLayout.setVisibility(View.VISIBLE);
                holder.btnBeendeEnt.setVisibility(View.GONE);
                holder.btnBaust.setVisibility(View.GONE);
                holder.btnWarten.setVisibility(View.GONE);
                holder.btnAblechnen.setVisibility(View.GONE);
                holder.btnRuch.setVisibility(View.GONE);
                holder.btnBeginEnt.setVisibility(View.VISIBLE);
                holder.btnKommentar.setVisibility(View.VISIBLE);
                buttons.add(holder.btnBeginEnt);
                buttons.add(holder.btnKommentar);
                addToLinearLayout(buttons,holder.buttonLayout);

                holder.mark.setTextColor(Color.parseColor("#000000"));
                holder.mass.setTextColor(Color.parseColor("#000000"));
                holder.material.setTextColor(Color.parseColor("#000000"));
                break;

            // unloadEnd and any status not listed elsewhere hide the buttons and use black text.
            // finish and constructionZoneEnd still reach their own branch below, because case
            // labels match by value, not by position.
            case STATUS.unloadEnd:
            default:
                holder.buttonLayout.setVisibility(View.GONE);

                holder.mark.setTextColor(Color.parseColor("#000000"));
                holder.mass.setTextColor(Color.parseColor("#000000"));
                holder.material.setTextColor(Color.parseColor("#000000"));
                break;

            // Completed deliveries get grey text and no button area.
            case STATUS.finish:
            case STATUS.constructionZoneEnd:
                holder.mark.setTextColor(Color.parseColor("#c4c9d1"));
                holder.mass.setTextColor(Color.parseColor("#c4c9d1"));
                holder.material.setTextColor(Color.parseColor("#c4c9d1"));

                holder.buttonLayout.setVisibility(View.GONE);
                break;
        }

        // The comment marker is only considered for statuses at or below atConstructionPl, above
        // unloadWaiting, or equal to unloadEnd, so this test depends on the numeric order of the
        // STATUS constants. For every other status it is hidden.
        if((status <= STATUS.atConstructionPl || status > STATUS.unloadWaiting) || status == STATUS.unloadEnd) {
            // A new Database is created on each bind that reaches this branch, and
            // getComment(item, false) supplies the text checked below.
            Database db = new Database(getContext());
            String comment = db.getComment(item,false);
            // Null, the string "null" and blank text all count as no comment; INVISIBLE rather
            // than GONE keeps the marker's space in the row.
            if (comment != null && !comment.equals("null") && !comment.trim().isEmpty()) {
                holder. commentImage.setVisibility(View.VISIBLE);
            } else {
                holder.commentImage.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.commentImage.setVisibility(View.INVISIBLE);
        }
        // convert drawable to bitmap & return
        if(drawIcon != null) {
            // The cast expects every drawable chosen above to be a BitmapDrawable.
            return ((BitmapDrawable) drawIcon).getBitmap();
        } else return null;
    }

    /**
     * Caches a row's child views; it is stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    public class ViewHolder {
        ImageView status;
        TextView mark;
        TextView material;
        TextView mass;

        Button btnBeginEnt;
        Button btnBeendeEnt;
        Button btnBaust;
        Button btnWarten;
        Button btnKommentar;
        Button btnAblechnen;
        Button btnRuch;
        LinearLayout buttonLayout;
        ImageView commentImage;
    }

    /**
     * A view that already has a parent cannot be added to another layout, so the button is first
     * removed from its current LinearLayout row.
     */
    private void removeParent(Button b) {
        if(b.getParent()!=null&&b.getParent () instanceof LinearLayout) {
            ((LinearLayout)b.getParent()).removeView(b);
        }
    }

    // distributes the buttons over horizontal rows that fit the screen width
    private void addToLinearLayout(List<Button> buttons,LinearLayout buttonLayout) {

        // Without a window service nothing is placed, and buttonLayout keeps its existing
        // children.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(wm == null) return;

        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // currSize sums the max widths of the buttons in the current row and is compared with the
        // display width in pixels.
        double currSize = 0;
        LinearLayout linLayout = new LinearLayout(context);
        linLayout.setOrientation(LinearLayout.HORIZONTAL);

        boolean isFirst = true;
        for (Button b: buttons) {
            // Only the first button of the list gets a weighted MATCH_PARENT layout with 10-pixel
            // margins here; later buttons keep their existing params unless they start a new row.
            if(isFirst) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
                param.setMargins(10,0,10,10);
                b.setLayoutParams(param);
                isFirst = false;
            }

            // Example: with a display width of 1080 and max widths of 400, the first two buttons
            // total 800 and share a row, while the third brings the sum to 1200 and starts a
            // second row.
            currSize += b.getMaxWidth();
            if(currSize > size.x) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
                param.setMargins(10,0,10,10);
                b.setLayoutParams(param);
                // The full row is added before this button, and the new row then begins with this
                // button alone, so currSize restarts at its width.
                buttonLayout.addView(linLayout);
                linLayout = new LinearLayout(context);
                linLayout.setOrientation(LinearLayout.HORIZONTAL);
                currSize = b.getMaxWidth();
                removeParent(b);
                linLayout.addView(b);
            } else {
                removeParent(b);
                linLayout.addView(b);
            }
        }
        // The last row is added after the loop, so buttonLayout receives at least one row, empty
        // when the list is empty.
        buttonLayout.addView(linLayout);
    }
}
