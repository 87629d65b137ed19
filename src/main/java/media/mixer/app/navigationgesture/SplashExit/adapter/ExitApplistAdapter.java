/*
 * Supplies ListView-style rows for a list of AppList entries, each row showing the entry's name
 * and an icon that Glide loads from the entry's image link. getView inflates exit_list_item only
 * when no recycled row is passed in. It caches that row's child views in a ViewHolder tag and then
 * fills text, font and image on every call. The list given to the constructor is kept by
 * reference, so its size at each getCount call sets the row count.
 */
package media.mixer.app.navigationgesture.SplashExit.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.SplashExit.Global.Globals;
import media.mixer.app.navigationgesture.SplashExit.modal.AppList;

public class ExitApplistAdapter extends BaseAdapter {

    ArrayList<AppList> appList = new ArrayList<>();
    private Activity activity;
    private static LayoutInflater inflater = null;
    boolean isSplash,isExit;
    SparseBooleanArray checkedItems;


    public ExitApplistAdapter(Activity activity, ArrayList<AppList> appList,boolean isSplash, boolean isExit) {
        this.appList = appList;
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedItems = new SparseBooleanArray(appList.size());
        this.isSplash=isSplash;
        this.isExit=isExit;
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Row ids equal positions, so an id keeps pointing at the same entry only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ExitApplistAdapter.ViewHolder holder;

        // A null convertView means the AdapterView has no recycled row to offer. The row is then
        // inflated against parent for its layout params but not attached (false), and its views
        // are looked up once here.
        if (convertView == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.exit_list_item, parent, false);
            holder = new ExitApplistAdapter.ViewHolder();
            holder.appImage = view.findViewById(R.id.ivApp);
            holder.appName = view.findViewById(R.id.txtName);
            holder.cardView = view.findViewById(R.id.card_view);

            view.setTag(holder);
        } else {
            holder = (ExitApplistAdapter.ViewHolder) view.getTag();
        }

        // Name, font and image are set on every call because a recycled row still shows the
        // previous entry's data.
        holder.appName.setText((this.appList.get(position)).getAppName());
        holder.appName.setTypeface(Globals.setFont(activity));
        // If the layout gives the name marquee ellipsizing, a selected TextView is what lets long
        // names scroll.
        holder.appName.setSelected(true);
        // Glide is tied to the activity's lifecycle. Loading into a reused ImageView replaces any
        // earlier request on it, and the launcher icon shows until the bitmap arrives,
        // center-cropped to the view.
        Glide.with(activity)
                .asBitmap()
                .load(appList.get(position).getAppImage())
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.mipmap.ic_launcher))
                .into(holder.appImage);

        // Outline clipping exists only from API 21, so older devices draw the icon unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            holder.appImage.setClipToOutline(true);


        System.gc();
        return view;
    }

    /**
     * Holds the row's child views so that reused rows skip findViewById.
     */
    static class ViewHolder {
        ImageView appImage;
        TextView appName;
        LinearLayout cardView;

    }
}
