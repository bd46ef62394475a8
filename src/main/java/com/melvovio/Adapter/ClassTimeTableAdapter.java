/*
 * Shows a list of ClassTimeTableModel rows in a RecyclerView, one row_classtimetable layout per
 * entry. onCreateViewHolder inflates a row, and its ViewHolder finds the three text views once.
 * onBindViewHolder then copies the period, teacher and timetable strings of the model at that
 * position into those views unchanged, with no labels added.
 */
package com.melvovio.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovio.Model.ClassTimeTableModel;
import com.melvovio.R;

import java.util.ArrayList;

public class ClassTimeTableAdapter extends RecyclerView.Adapter<ClassTimeTableAdapter.ViewHolder> {
    Context context;
    /**
     * The caller's list is kept as given, not copied, so its current size and contents decide
     * getItemCount and what each position binds.
     */
    ArrayList<ClassTimeTableModel> list;

    public ClassTimeTableAdapter(Context context, ArrayList<ClassTimeTableModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves the attaching to RecyclerView, which adds the row itself; parent is
        // given only so the layout's params apply.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_classtimetable, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ClassTimeTableModel model = list.get(position);
        holder.period.setText(model.getPeriod_No());
        holder.teacher.setText(model.getTeacher());
        // The subject view shows the model's Timetable value.
        holder.subject.setText(model.getTimetable());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView period, teacher, subject;

        public ViewHolder(View itemView) {
            super(itemView);
            period = itemView.findViewById(R.id.period);
            teacher = itemView.findViewById(R.id.teacher);
            subject = itemView.findViewById(R.id.subject);
        }
    }
}
