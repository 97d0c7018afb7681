/*
 * Shows a ranked list of students, with rank, name and score in each RecyclerView row and no click
 * handling. It works on the list reference the caller supplied. addAllData appends to that list
 * and clearAllData empties it, each followed by a full refresh.
 */
package in.selriren.base.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.selriren.base.R;
import in.selriren.base.beans.TopStudents;
import in.selriren.base.util.Utils;

import java.util.List;

public class TopStudentsAdapter extends RecyclerView.Adapter<TopStudentsAdapter.TopStudentsHolderView> {

    private Context context;
    private List<TopStudents> list;

    public TopStudentsAdapter(List<TopStudents> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public TopStudentsHolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.top_students_row, parent, false);
        return new TopStudentsHolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TopStudentsHolderView holder, int position) {
        TopStudents students = list.get(position);
        // Rank and score go through String.valueOf, because setText with an int would be read as a
        // string resource id.
        holder.rank.setText(String.valueOf(students.getRank()));
        // A missing name blanks the view rather than leaving a recycled row's old name in place.
        if (students.getStudentName() != null) {
            holder.name.setText(students.getStudentName());
        } else {
            holder.name.setText("");
        }
        holder.score.setText(String.valueOf(students.getScore()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void addAllData(List<TopStudents> list) {
        if (list != null && this.list != null) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clearAllData() {
        if (list != null) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    class TopStudentsHolderView extends RecyclerView.ViewHolder {

        TextView rank, name, score;

        /**
         * Only the name view gets the auto-sized Arial font; rank and score keep the layout's
         * font.
         */
        private TopStudentsHolderView(View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.rank);
            name = itemView.findViewById(R.id.name);
            Utils.setArialFontWithAutoSize(name, context);
            score = itemView.findViewById(R.id.score);
        }
    }
}
