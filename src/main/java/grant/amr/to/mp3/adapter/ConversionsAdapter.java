package grant.amr.to.mp3.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netcompss.ffmpeg4android.ProgressCalculator;

import grant.amr.to.mp3.AudioPlayerActivity;
import grant.amr.to.mp3.R;
import grant.amr.to.mp3.cache.ConversionsList;
import grant.amr.to.mp3.cache.HomeActivityContext;
import grant.amr.to.mp3.db.MediaDB;
import grant.amr.to.mp3.fragment.ConversionsFragment;
import grant.amr.to.mp3.model.Conversion;
import grant.amr.to.mp3.model.Media;
import grant.amr.to.mp3.revenue.Revenue;
import grant.amr.to.mp3.utility.FileManager;
import grant.amr.to.mp3.utility.MenuOptionsUtility;
import grant.amr.to.mp3.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Adapter for the converted-media list. It shows one card per Media plus one extra invisible card
 * at the end. The entry at index 0 of ConversionsList is the conversion in progress, and its card
 * shows live progress instead of the play, share and delete controls.
 */
public class ConversionsAdapter extends RecyclerView.Adapter<ConversionsAdapter.ViewHolder> 
{
	Typeface tf = null;
	
	MediaDB db = null;
	
	ConversionsFragment fragment;
	
	RecyclerView rv;
	
	/**
	 * Handle the conversion thread updates (the progress display)
	 * on the ui thread
	 */ 
	Handler uiHandler = new Handler();
    
    List<Media> medias;
    
	public static class ViewHolder extends RecyclerView.ViewHolder 
	{
		CardView cv;
		ImageView file_screenshot = null;
		TextView file_name = null;
		TextView file_path = null;
		TextView file_size = null;
		TextView file_length = null;
		TextView conversion_status = null;
		
        FloatingActionButton play = null;
        FloatingActionButton delete = null;
        FloatingActionButton share = null;
        
		TextView get_best_ringtones_text = null;
        LinearLayout get_best_ringtones = null;
      
		RelativeLayout control_holder = null;
		
		SeekBar conversion_indicator;
		
	    ViewHolder(View itemView) 
	    {
	        super(itemView);
	        cv = (CardView)itemView.findViewById(R.id.cv);
	        
	        /** Init the views */
			file_screenshot = (ImageView) itemView.findViewById(R.id.file_screenshot);
			file_name = (TextView) itemView.findViewById(R.id.file_name);
			file_size = (TextView) itemView.findViewById(R.id.file_size);
			file_length = (TextView) itemView.findViewById(R.id.file_length);
			file_path = (TextView) itemView.findViewById(R.id.file_path);
			conversion_status = (TextView) itemView.findViewById(R.id.conversion_status);
	        play = (FloatingActionButton) itemView.findViewById(R.id.play);
	        delete = (FloatingActionButton) itemView.findViewById(R.id.delete);
	        share = (FloatingActionButton) itemView.findViewById(R.id.share);
	        get_best_ringtones_text = (TextView) itemView.findViewById(R.id.get_best_ringtones_text);
	        get_best_ringtones = (LinearLayout) itemView.findViewById(R.id.get_best_ringtones);
			conversion_indicator = (SeekBar)itemView.findViewById(R.id.conversion_indicator);
			control_holder = (RelativeLayout)itemView.findViewById(R.id.control_holder);
	    }
	}

	/** Constructor */
	public ConversionsAdapter(ConversionsFragment fragment, List<Media> medias)  
	{
		tf = Typeface.createFromAsset(HomeActivityContext.instance().activity.getAssets(), "fonts/font.ttf");
		
		this.medias = medias;
		
		this.fragment = fragment;
		
		db = new MediaDB(HomeActivityContext.instance().activity);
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
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_media_list_with_notification, viewGroup, false);
        ViewHolder pvh = new ViewHolder(v);
        return pvh;
    }
    
    /** Add the data to the cell */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
		/** Init typeface */
		holder.file_size.setTypeface(tf);
		holder.file_length.setTypeface(tf);
		
        /**
         * Set the indicator max
         */
        holder.conversion_indicator.setMax(100);
        holder.conversion_indicator.setOnTouchListener(null);

        // A card bound again, by a reload or after scrolling, drops the progress thread it
        // started before: that thread stops and no longer writes to a card that now shows
        // another media.
        holder.conversion_indicator.setTag(null);
        
        /**
         * Add the details for each cell retrieved from the media database,
         * the extra last cell stays empty
         */
        if(position < medias.size())
        {
	        final Media m = medias.get(position);
	        holder.cv.setVisibility(View.VISIBLE);
	
	        /** localise all the elements necessary */  
			final String MEDIA_FILE_PATH = Utility.getMediaFilePath(m);
			final String MEDIA_NAME = MEDIA_FILE_PATH.substring(MEDIA_FILE_PATH.lastIndexOf("/")+1);
			final int mediaId = m.MEDIA_ID;
			
			/** Set the media file path */
			holder.file_name.setText(MEDIA_NAME);
			holder.file_path.setText(MEDIA_FILE_PATH);
			holder.file_size.setText(Utility.getFileSize(MEDIA_FILE_PATH));
			holder.file_length.setText(getVideoLength(MEDIA_FILE_PATH));
			
			/** Hide the ringtones link when ads are not shown */
	    	if(Revenue.showAds(fragment.getActivity()) == false)
	    	{
	    		holder.get_best_ringtones.setVisibility(View.GONE);
	    	}
	    	
			/** Open the ringtones link */
			holder.get_best_ringtones.setOnClickListener(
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
					        
							// Launches the browser
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							final String ringtone_link = HomeActivityContext.instance().activity.getString(R.string.ringtone_link);
							i.setData(Uri.parse(ringtone_link));
							HomeActivityContext.instance().activity.startActivity(i);
						}
			    	  }, 50);
		                
				  }
	        });	
	        
			/** Play the audio file */
			holder.play.setOnClickListener(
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
							Intent intent = new Intent(HomeActivityContext.instance().activity, AudioPlayerActivity.class);
							intent.putExtra("url", MEDIA_FILE_PATH);
							intent.putExtra("title", MEDIA_NAME);
							HomeActivityContext.instance().activity.startActivity(intent);
						}
			    	  }, 50);
			      }
			});
			
			/** Share the audio file */
			holder.share.setOnClickListener(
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
					         MenuOptionsUtility.shareFile(HomeActivityContext.instance().activity, MEDIA_FILE_PATH);
						}
			    	  }, 50);
			      }
			});
			
			/** Delete the audio file */
	        holder.delete.setOnClickListener(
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

                                                /** open dialog to confirm delete media audio file */
                                                openDeleteDialog(m, position);
                                        }
                                }, 50);
                            }
                    });
	        
	        /**
	         * Process the conversion
	         */
			final boolean converting = (!(ConversionsList.instance().conversion.size() > 0) || !(mediaId == ConversionsList.instance().conversion.get(0).ID))?false:true;
			
			/** Hide conversion status and progress bar */
			holder.control_holder.setVisibility(View.GONE);
			holder.conversion_status.setVisibility(View.GONE);
			holder.conversion_indicator.setVisibility(View.GONE);
	        		
			// Control_holder stays GONE while converting, so the isShown() check below is false
			// for this card and the status text is kept.
			if(converting)
			{
				holder.control_holder.setVisibility(View.GONE);
				
				/** Show conversion status and progress bar */
				holder.conversion_status.setVisibility(View.VISIBLE);
				// The bar stays INVISIBLE until the first non-zero progress arrives from the
				// polling thread. It still takes its layout space, so the card does not jump in
				// height.
				holder.conversion_indicator.setVisibility(View.INVISIBLE);
				
				updateConversionProgress(
						holder.conversion_indicator, 
						holder.conversion_status, 
						holder.file_size, 
						holder.file_length, 
						m,
						holder.control_holder);
			}
			else
			{
				holder.control_holder.setVisibility(View.VISIBLE);

				/** Hide conversion staus and progress bar */
				holder.conversion_status.setVisibility(View.GONE);
		    	holder.conversion_indicator.setVisibility(View.GONE);
			}
			
			/**
			 * If the share play delete controls are shown hide the conversion status and progress bar
			 */
			if(holder.control_holder.isShown())
			{
				holder.conversion_status.setVisibility(View.GONE);
	    		holder.conversion_indicator.setVisibility(View.GONE);
			}
        }
        else holder.cv.setVisibility(View.INVISIBLE);
    }
	
	/**
	 * Update the conversion progress display
	 */
	public void updateConversionProgress(
			final SeekBar conversion_indicator, 
			final TextView conversion_status, 
			final TextView file_size, 
			final TextView file_length, 
			final Media m,
			final RelativeLayout control_holder)
	{
		/** Calculate the progress */
		final String MEDIA_FILE_PATH = Utility.getMediaFilePath(m);
		// The progress log is read from a file named vk.log in the same directory as the output
		// file. For "/a/b/out.mp3" it is "/a/b/vk.log".
		final String LOG_PATH = MEDIA_FILE_PATH.substring(0, MEDIA_FILE_PATH.lastIndexOf("/")+1)+"vk.log";

		// The status shows the loading text until the first non-zero progress value replaces it.
		conversion_status.setText(HomeActivityContext.instance().activity.getResources().getText(R.string.loading)+" ...");
		
		/** Create the thread */
		Thread t = new Thread()
        {
                ProgressCalculator pc = new ProgressCalculator(LOG_PATH);
                volatile boolean is_running = true;

                @Override
                public void run()
                {   
                	final Thread poller = this;
                	/** If the conversion has not been completed and the card still shows it, continue */
                    while(is_running && conversion_indicator.getTag() == poller)
                    {
                            try 
                            {
                                    /** Calculate the progress rate */
                                    final int progress = pc.calcProgress();
                                    
                                    /** 
                                     * The conversion has finished, update the ui and stop the thread
                                     */
                                    if(progress >= 100)
                                    {
                                    	uiHandler.post(new Runnable()
                                    	{
											@Override
											public void run()
											{
												// Only the thread the card was last bound with writes to it.
												if(conversion_indicator.getTag() != poller) return;
												
												/** Set default values */
												file_size.setText(Utility.getFileSize(MEDIA_FILE_PATH));
												file_length.setText(getVideoLength(MEDIA_FILE_PATH));

				        						/** Show the control buttons */
				        						control_holder.setVisibility(View.VISIBLE);
				        						
				        						/** Hide the progress indicator */
				        						conversion_status.setVisibility(View.GONE);
				        						conversion_indicator.setVisibility(View.GONE);
											}
                                    	});
                                    	
                                        /** Re-set the progress rate for the next intermediate */
                                        pc.initCalcParamsForNextInter();
                                        is_running = false;
                                    }
                                    /** 
                                     * Update the progress display while converting
                                     */
                                    else
                                    {
                                    uiHandler.post(new Runnable()
                                    {
										@Override
										public void run()
										{
		                                    	if(conversion_indicator.getTag() != poller) return;
		                                    	// The queue is checked again on the UI thread,
		                                    	// because the conversion may have finished or
		                                    	// changed since the thread was started. If this
		                                    	// media is no longer at the head, the card is shown
		                                    	// as finished and polling ends.
		                                    	boolean converting = false;
		                                    	if(ConversionsList.instance().conversion.size() > 0)
		                                    	{
		                                			Conversion conversion = ConversionsList.instance().conversion.get(0);
		                                			final int cm_id = conversion.ID;
		                                			converting = (m.MEDIA_ID == cm_id)?true:false;
		                                    	}

		                                    	// No progress yet: the loading text stays.
		                                    	if(converting && progress == 0) return;
		                                    	if(converting)
		                                    	{
		                                			/** Update the progress indicator */
		                                			conversion_indicator.setProgress(progress);
		                                			conversion_status.setText(HomeActivityContext.instance().activity.getResources().getText(R.string.conversion_status)+" ("+progress+"%)");
		                            	            file_size.setText(Utility.getFileSize(MEDIA_FILE_PATH));
		                            	           	file_length.setText(getVideoLength(MEDIA_FILE_PATH));
						            	    		conversion_status.setVisibility(View.VISIBLE);
						                    		conversion_indicator.setVisibility(View.VISIBLE);
		                                    	}
		                                    	else
		                                    	{
		                                            file_size.setText(Utility.getFileSize(MEDIA_FILE_PATH));
		                                           	file_length.setText(getVideoLength(MEDIA_FILE_PATH));
		                                           	
													/** Show the control buttons */
													control_holder.setVisibility(View.VISIBLE);
													
													/** Hide the progress indicator */
													conversion_status.setVisibility(View.GONE);
													conversion_indicator.setVisibility(View.GONE);
													is_running = false;
		                                    	}
										}
                                    });
                                    }

                                    /** Sleep 0.5 seconds */
                                    sleep(500);
                            } 
                            catch (Exception e)
                            {
                                    // Any failure, including an interrupted sleep, ends polling
                                    // for this card and leaves the views as they were last set.
                                    Log.e("threadmessage",e.getMessage());
                                    break;
                            }
                    }
                }
        };
        
        /** start the thread to continue await for the progress updates */
        conversion_indicator.setTag(t);
        t.start();
	}

	/** The number of cells retrieved from media database */
	@Override
    public int getItemCount()  
	{
        // The count is one larger than the media list, giving a trailing blank card. It is hidden
        // in onBindViewHolder, likely so the last real card is not covered by overlaid UI.
        return medias.size()+1;
    }
	
    /** Set the media to list */
    public void setMedias(List<Media>medias)
    {
    	// This only replaces the list reference. The caller must notify the adapter for the change
    	// to show.
    	this.medias = medias;
    }
    
	/**
	 * Open a dialog to confirm deleting the media audio file
	 * @param m
	 * @param position
	 */
    public void openDeleteDialog(final Media m, final int position)
    {
		final Dialog dialog = new Dialog(HomeActivityContext.instance().activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		/** Set the dialog layout */
		dialog.setContentView(R.layout.dialog_delete);
		dialog.setCancelable(false);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// The width and height parameters are applied after show(). They take effect only once the
		// dialog window is displayed.
		dialog.show();
		dialog.getWindow().setAttributes(lp);
		
        final String MEDIA_FILE_PATH = Utility.getMediaFilePath(m);
        final String MEDIA_NAME = MEDIA_FILE_PATH.substring(MEDIA_FILE_PATH.lastIndexOf("/")+1);
		
		/** Prompt text for the delete dialog */
		String prompt_text = HomeActivityContext.instance().activity.getResources().getString(R.string.prompt_delete_file)+" \'\'"+MEDIA_NAME+"\'\' ?";
		
		
		TextView name = (TextView)dialog.findViewById(R.id.name);
		name.setText(prompt_text);
		
		/** Cancel and hide the dialog */
		ImageView cancel = (ImageView)dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(
                new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            /** Prevents double clicking the event */
                            v.setVisibility(View.INVISIBLE);

                            new Handler().postDelayed(new Runnable()
                            {
                                    @Override
                                    public void run()
                                    {
                                            /** Hide the dialog */
                                            v.setVisibility(View.VISIBLE);
                                            dialog.dismiss();
                                    }
                            }, 100);
                        }
                });
		
		ImageView save = (ImageView)dialog.findViewById(R.id.save);
		save.setOnClickListener(
				new View.OnClickListener() {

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
								/** Show the button again and hide the dialog */
						        v.setVisibility(View.VISIBLE);
								dialog.dismiss();
								
								// The database row is removed only if the file was deleted. On
								// failure, both the row and the file stay.
								if(FileManager.deleteFile(MEDIA_FILE_PATH))
								{
									/** File deleted successfully now delete the media from the database */
									db.deleteMedia(m);
									
									/** Scroll to the previous cell */
									rv.getLayoutManager().scrollToPosition(position-1);

									/** Recycle view data was deleted reload the view */
									String prompt_success = "\'\'"+MEDIA_NAME+"\'\' "+HomeActivityContext.instance().activity.getResources().getString(R.string.prompt_delete_success);
									Snackbar snackbar = Snackbar.make(rv, prompt_success, Snackbar.LENGTH_LONG);
									TextView snackbarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
									snackbarTextView.setGravity(Gravity.CENTER);
									snackbar.show();
									
									fragment.reloadConversions();
								}
								else
								{
									String prompt_fail = HomeActivityContext.instance().activity.getResources().getString(R.string.prompt_delete_fail)+" \'\'"+MEDIA_NAME+"\'\'";
									Snackbar snackbar = Snackbar.make(rv, prompt_fail, Snackbar.LENGTH_LONG);
									TextView snackbarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
									snackbarTextView.setGravity(Gravity.CENTER);
									snackbar.show();
								}
							}
						}, 100);
					}
				});
	}
	
	/** Get the video length from the video in path */
	public String getVideoLength(String path)
	{
		return getTimeDisplay(getVideoDurationInSeconds(path));
	}

	/** Get the video duration in seconds */
	public int getVideoDurationInSeconds(String path)
	{
		// If MediaPlayer cannot open the file, 0 seconds is returned, which displays as 00:00.
		MediaPlayer mp = MediaPlayer.create(HomeActivityContext.instance().activity, Uri.parse(path));
		if(mp == null)
			return 0;
		int duration = mp.getDuration();
		mp.release();
		// Milliseconds are converted to whole seconds by truncation. For example, 61999 ms becomes
		// 61.
		return duration / 1000;
	}

	@SuppressLint("SimpleDateFormat")
	public String getTimeDisplay(int seconds)
	{
		// Seconds are formatted as a UTC time of day, so the zone offset does not shift the
		// result. Durations of an hour or more use HH:mm:ss, shorter ones mm:ss. For example, 3725
		// s becomes 01:02:05 and 125 s becomes 02:05. Values of 24 hours or more wrap around.
		long time = seconds * 1000;
		SimpleDateFormat sdf;
		TimeZone tz = TimeZone.getTimeZone("UTC");
		if(time >= 3600000)
			sdf = new SimpleDateFormat("HH:mm:ss");
		else sdf = new SimpleDateFormat("mm:ss");
		sdf.setTimeZone(tz);
		return sdf.format(new Date(time));
	}
	
	public boolean isOdd(int number)
	{
		// Returns true when the lowest bit is clear.
		return ((number & 1) == 0);
	}
}
