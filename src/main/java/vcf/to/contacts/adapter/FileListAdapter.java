/*
 * Lists VCF file paths as cards showing the file name, full path and the size text from
 * FileUtility. Tapping a card hides it for 50 ms, then restores it and opens ConvertedVcfActivity
 * for that path. The item count is one more than the list, and the extra last row is bound with
 * its card hidden.
 */
package vcf.to.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vcf.to.contacts.ConvertedVcfActivity;
import vcf.to.contacts.R;
import vcf.to.contacts.utility.FileUtility;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder>
{
    Context context = null;
    ArrayList<String> files = null;
    RecyclerView rv = null;

    public FileListAdapter(Context ctx, ArrayList<String> fl)
    {
        files = fl;
        context = ctx;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv)
    {
        super.onAttachedToRecyclerView(rv);

        this.rv = rv;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View item_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_list,parent,false);
        return new FileListAdapter.ViewHolder(item_view);
    }

    @Override
    public void onBindViewHolder(final FileListAdapter.ViewHolder holder, final int position)
    {
        // The extra position added by getItemCount fails this check and gets a hidden card.
        if(position < files.size())
        {
            holder.cv.setVisibility(View.VISIBLE);

            final String FILE_PATH = files.get(position);

            // The name is the text after the last slash, e.g. "/sdcard/a.vcf" gives "a.vcf"; with
            // no slash lastIndexOf returns -1 and the whole path is kept.
            String fileName = FILE_PATH.substring(FILE_PATH.lastIndexOf("/")+1);

            holder.file_name.setText(fileName);
            holder.file_path.setText(FILE_PATH);

            holder.file_size.setText(FileUtility.getFileSize(FILE_PATH));

            holder.cv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    view.setVisibility(View.INVISIBLE);

                    // The card stays invisible for 50 ms as press feedback before it is restored
                    // and the next screen opens.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            view.setVisibility(View.VISIBLE);

                            // The full path travels to ConvertedVcfActivity under its VCF_FILE
                            // extra.
                            context.startActivity(new Intent(context, ConvertedVcfActivity.class).putExtra(ConvertedVcfActivity.VCF_FILE, FILE_PATH));
                        }
                    },50);
                }
            });
        }
        else
        {
            holder.cv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount()
    {
        return files.size()+1;
    }

    /**
     * Only replaces the list reference and calls no notify method, so shown rows stay as they were
     * until the adapter is notified.
     */
    public void setFiles(ArrayList<String> fl)
    {
        files = fl;
    }

    /**
     * Looks up each row's views once when the holder is created; file_image is found but not set
     * while binding.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        CardView cv = null;
        ImageView file_image = null;
        TextView file_name = null;
        TextView file_path = null;
        TextView file_size = null;

        ViewHolder(View itemview)
        {
            super(itemview);

            cv = (CardView)itemview.findViewById(R.id.cv);
            file_image = (ImageView)itemview.findViewById(R.id.file_image);
            file_name = (TextView)itemview.findViewById(R.id.file_name);
            file_size = (TextView)itemview.findViewById(R.id.file_size);
            file_path = (TextView)itemview.findViewById(R.id.file_path);
        }
    }
}
