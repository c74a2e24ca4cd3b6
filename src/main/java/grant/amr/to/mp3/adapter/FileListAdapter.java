/*
 * Shows a list of file paths as cards in a RecyclerView, plus one extra invisible card after the
 * last file. Each card shows the file's name, path and size. Tapping the image opens
 * AudioPlayerActivity with the path and name. Tapping the card, for a file ending in ".amr",
 * stores the path and names on the owning fragment and then opens the fragment's mp3 dialog. Both
 * taps hide the tapped view for 50 ms before acting, which blocks double clicks. setFiles swaps in
 * a new list, which later binds and counts read.
 */
package grant.amr.to.mp3.adapter;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import grant.amr.to.mp3.AudioPlayerActivity;
import grant.amr.to.mp3.R;
import grant.amr.to.mp3.cache.HomeActivityContext;
import grant.amr.to.mp3.fragment.FileListFragment;
import grant.amr.to.mp3.utility.FileUtility;

import java.util.ArrayList;
import java.util.Locale;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> 
{
	FileListFragment context = null;
    
    ArrayList<String> files = null;
    
    RecyclerView rv;
    
	public static class ViewHolder extends RecyclerView.ViewHolder 
	{
		CardView cv = null;
	    
		ImageView file_image = null;
		
		TextView file_name = null;
		TextView file_path = null;
		
		TextView file_size = null;
	    
	    ViewHolder(View itemView) 
	    {
	        super(itemView);
	        
	        /** Init the views */
	        cv = (CardView)itemView.findViewById(R.id.cv);
	        file_image = (ImageView) itemView.findViewById(R.id.file_image);
	        file_name = (TextView) itemView.findViewById(R.id.file_name);
	        file_size = (TextView) itemView.findViewById(R.id.file_size);
	        file_path = (TextView) itemView.findViewById(R.id.file_path);
	    }
	}

	/** Constructor */
	public FileListAdapter(FileListFragment context, ArrayList<String> files)  
	{
		this.files = files;
		this.context = context;
	}
	
	/** Called when this is attached to the recyclerview */
	@Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) 
	{
        super.onAttachedToRecyclerView(recyclerView);
        rv = recyclerView;
    }
	
	/** Create the view for the cell*/
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) 
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_file_list, viewGroup, false);
        ViewHolder pvh = new ViewHolder(v);
        return pvh;
    }
    
    /** Add the data to the cell */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        /**
         * Add the details for each cell from the file list,
         * the extra last cell stays empty
         */
        if(position < files.size())
        {
	        holder.cv.setVisibility(View.VISIBLE);
			// Positions below files.size() map straight to list entries; the one extra position
			// falls to the else branch.
			final String FILE_PATH = files.get(position);
			// The name is the text after the last "/", so "/sdcard/rec.amr" gives "rec.amr"; with
			// no "/", lastIndexOf gives -1 and the whole path is kept.
			final String FILE_NAME = FILE_PATH.substring(FILE_PATH.lastIndexOf("/")+1);
			
			/** Set the media file path */
			holder.file_name.setText(FILE_NAME);
			holder.file_path.setText(FILE_PATH);
			holder.file_size.setText(FileUtility.getFileSize(FILE_PATH));
			
			/** Open the audio player */
			holder.file_image.setOnClickListener(
					new View.OnClickListener()
					{
					      @Override
					      public void onClick(final View v) 
					      {
					          /** Prevents double clicking the event */
					    	  v.setVisibility(View.INVISIBLE);

					    	  // The view is invisible until this runnable runs, so a second tap
					    	  // inside the 50 ms does not start a second player.
					    	  new Handler().postDelayed(new Runnable()
					    	  {
								@Override
								public void run()
								{
							          v.setVisibility(View.VISIBLE);
							          Intent intent = new Intent(HomeActivityContext.instance().activity, AudioPlayerActivity.class);
							          intent.putExtra("url", FILE_PATH);
							          intent.putExtra("title", FILE_NAME);
							          HomeActivityContext.instance().activity.startActivity(intent);

								}
					    	  }, 50);
	   
					      }
					});
			
			/** Select the file */
			holder.cv.setOnClickListener(
					new View.OnClickListener()
					{
					      @Override
					      public void onClick(final View v) 
					      {
					          /** Prevents double clicking the event */
					    	  v.setVisibility(View.INVISIBLE);

					    	  new Handler().postDelayed(new Runnable()
					    	  {
								@Override
								public void run()
								{
							          v.setVisibility(View.VISIBLE);
						    		  // Lowercasing makes ".AMR" match as well; any other
						    		  // extension only makes the card visible again and does
						    		  // nothing else.
						    		  String temp = FILE_PATH.toLowerCase(Locale.getDefault());
						    		  if(temp.endsWith(".amr"))
						    		  {	
						    			  context.video_path = FILE_PATH;
						    			  context.display_name = FILE_PATH.substring(FILE_PATH.lastIndexOf("/")+1, FILE_PATH.length());
						    			  // The name drops the text from the last dot, so
						    			  // "rec.v2.amr" gives "rec.v2"; the ".amr" check means a
						    			  // dot is always found here.
						    			  context.name = context.display_name.substring(0, context.display_name.lastIndexOf("."));
						    			  
						    			  /** Open the mp3 conversion dialog */
						    			  context.createMp3Dialog();
						    		  }
								}
					    	  }, 50);
				    		  
					      }
					});
        }
        else holder.cv.setVisibility(View.INVISIBLE);
    }
	
	/** The number of cells in the file list */
	@Override
    public int getItemCount()  
	{
        // One is added for the empty trailing card, so an empty list still reports 1.
        return files.size()+1;
    }
	
    /** Set the files to list */
    public void setFiles(ArrayList<String>files)
    {
    	// Only the reference is replaced; no change notification is sent from here, so rows
    	// already bound keep their old content until the adapter is notified or rebinds them.
    	this.files = files;
    }
}
