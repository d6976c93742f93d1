/*
 * Binds a list of DeviceItem rows to the listview_device layout and wires three buttons on each
 * row. Edit opens AddDeviceActivity for a result with the row's values. Delete asks for
 * confirmation, then removes the row from the "device" table and from the list. Connect starts
 * ConnectActivity with the row's address, port and gate. Row views are recycled through a
 * ViewHolder kept in each view's tag, and the list is the caller's own object, so a removal here
 * also changes the caller's list.
 */
package com.example.xun.myapplication2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

public class ListViewAdapter extends BaseAdapter implements ListAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Raw list that must hold only DeviceItem objects, because getView casts each element and
     * anything else fails with ClassCastException.
     */
    private List deviceLists;
    private Intent intent;
    /**
     * A new helper replaces this one on every getView call, and the delete handler reads the field
     * when clicked, so it uses whichever helper the latest bind created.
     */
    private DBHelper dbHelper;

    public ListViewAdapter(Context context, List deviceLists) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.deviceLists = deviceLists;
    }

    @Override
    public int getCount() {
        return deviceLists.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift after a delete.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {

        ViewHolder holder = null;
        // A null view means no recycled row is available, so one is inflated and its child views
        // are cached in a holder set as the tag. Otherwise the tag is reused, so findViewById runs
        // once per inflated row.
        if (view == null) {
            view = inflater.inflate(R.layout.listview_device, viewgroup, false);
            holder = new ViewHolder(
                    view.findViewById(R.id.txtID),
                    view.findViewById(R.id.txtName),
                    view.findViewById(R.id.txtAddress),
                    view.findViewById(R.id.txtGate),
                    view.findViewById(R.id.txtPort),
                    view.findViewById(R.id.btnEdit),
                    view.findViewById(R.id.btnDel),
                    view.findViewById(R.id.btnConnect));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        DeviceItem deviceitem = (DeviceItem) getItem(position);

        final int gate = deviceitem.getGate();
        final int id = deviceitem.getId();
        final String address = deviceitem.getAddress();
        final int port = deviceitem.getPort();

        // Shows the 1-based list position, not the database _id; position 0 displays "1".
        holder.txtID.setText((position + 1) + "");
        holder.txtName.setText(deviceitem.getName());
        holder.txtAddress.setText(address);
        holder.txtPort.setText(port + "");
        holder.txtGate.setText(gate + "");
        dbHelper = new DBHelper(context);

        // Listeners are reset on every bind, so a recycled row's buttons always act on the id,
        // address, port and gate captured for the current position.
        final ViewHolder finalHolder = holder;
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(context, AddDeviceActivity.class);
                intent.putExtra("ID", id);
                // These extras are the displayed CharSequence texts, so port and gate travel as
                // text here, unlike the int extras of the connect intent.
                intent.putExtra("NAME", finalHolder.txtName.getText());
                intent.putExtra("ADDRESS", finalHolder.txtAddress.getText());
                intent.putExtra("PORT", finalHolder.txtPort.getText());
                intent.putExtra("GATE", finalHolder.txtGate.getText());
                ((Activity) context).startActivityForResult(intent, 1);      //利用context轉型回主頁面

            }

        });
        holder.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The positive button carries the "no" label and does nothing; the neutral button
                // carries the "yes" label and performs the delete.
                new AlertDialog.Builder(context).setMessage(R.string.text_checkdel)
                        .setPositiveButton(R.string.text_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).setNeutralButton(R.string.text_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        // The database row is deleted first, then the same position is removed
                        // from the list and the adapter refreshed, so the view matches the table.
                        db.delete("device", "_id=" + id, null);
                        dbHelper.close();
                        deviceLists.remove(position);   //把刪除移除
                        notifyDataSetChanged();
                    }
                }).show();
            }
        });
        holder.btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_connect = new Intent(context, ConnectActivity.class);
                intent_connect.putExtra("ADDRESS", address);
                // Port and gate are sent as int extras.
                intent_connect.putExtra("PORT", port);
                intent_connect.putExtra("GATE", gate);
                context.startActivity(intent_connect);
            }
        });
            return view;
}

    private static class ViewHolder {
        TextView txtID, txtName, txtAddress, txtGate, txtPort;
        ImageView btnEdit, btnDel, btnConnect;

        public ViewHolder(TextView txtID, TextView txtName, TextView txtAddress, TextView txtGate, TextView txtPort, ImageView btnEdit, ImageView btnDel, ImageView btnConnect) {
            this.txtID = txtID;
            this.txtName = txtName;
            this.txtAddress = txtAddress;
            this.txtGate = txtGate;
            this.txtPort = txtPort;
            this.btnEdit = btnEdit;
            this.btnDel = btnDel;
            this.btnConnect = btnConnect;
        }
    }
}
