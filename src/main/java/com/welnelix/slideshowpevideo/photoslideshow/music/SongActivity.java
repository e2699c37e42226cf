/*
 * Lists every song in a ListView, lets the user preview one by tapping its row, and lets them pick
 * one with its add button or the apply button, returning RESULT_OK, or RESULT_CANCELED from the
 * back button. Playback goes through the shared MusicPlayer singleton; the bottom bar shows the
 * tapped or current song, and its MusicPlayPauseView mirrors MusicPlayer's paused state.
 * playingPosition marks the previewed row, and ProgressRunnable, posted on progressHandler,
 * updates that row's progress bar until resetPlayback clears the position or the bar. onCreate
 * binds views before loading songs, because the load callback uses the adapter and the bottom bar.
 */
package com.welnelix.slideshowpevideo.photoslideshow.music;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.MusicPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.welnelix.slideshowpevideo.photoslideshow.BaseActivity;
import com.zinn.photovideomaker.R;

import model.Song;

import java.util.ArrayList;

public class SongActivity extends BaseActivity implements View.OnClickListener
{
    ImageView backButton;
    private ListView songList;
    private SongAdapter songAdapter;
    private ArrayList<Song> songs = new ArrayList<>();
    private ImageView bottomImage;
    private Button applyButton;
    private TextView songNameView;
    private TextView artistNameView;
    private MusicPlayPauseView playPauseView;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * -1 means no row is being previewed; getView and ProgressRunnable both test for this value.
     */
    private int playingPosition = -1;
    private Handler progressHandler = new Handler();
    private ProgressRunnable progressUpdater= new ProgressRunnable();


    /**
     * Only reached from the bottom bar when MusicPlayer has a current track; the button animates
     * to the state opposite to the one the player was in before the call.
     */
    private void togglePlayback()
    {
        if(MusicPlayer.getInstance().isPaused())
        {
            MusicPlayer.getInstance().play(MusicPlayer.getInstance().getCurrentTrack());
            playPauseView.animateToPause();
        }
        else
        {
            MusicPlayer.getInstance().pause(MusicPlayer.getInstance().getCurrentTrack());
            playPauseView.animateToPlay();
        }
    }

    /**
     * The listener replaces the list and refreshes the adapter, then restores the bottom bar from
     * MusicPlayer, so a song that was already current when the screen opens is shown. The listener
     * is set through a static method before load is called.
     */
    private void loadSongs()
    {
        SongLoader loader = SongLoader.getInstance();
        SongLoader.setListener(new SongLoader.OnSongsLoadedListener() {
            @Override
            public void onSongsLoaded(ArrayList<Song> loadedSongs) {
                songs = loadedSongs;
                songAdapter.notifyDataSetChanged();
                syncPlayerState();
            }
        });
        loader.load(this, -1L, SongLoader.Category.All,"");
    }

    private void bindViews()
    {
        songList = this.findViewById(R.id.listSongs);
        songAdapter = new SongAdapter(this);
        songList.setAdapter(songAdapter);
        songNameView = findViewById(R.id.txt_playesongname);
        artistNameView = findViewById(R.id.txt_songartistname);
        bottomImage = findViewById(R.id.img_bottom_slideone);
        playPauseView = findViewById(R.id.bottombar_play);
        playPauseView.setOnClickListener(this);
        applyButton = findViewById(R.id.btnApply);
        applyButton.setOnClickListener(this);

        backButton= findViewById(R.id.imageback);
        backButton.setOnClickListener(this);
    }

    /**
     * Clearing both the position and the bar makes the next ProgressRunnable run return without
     * reposting, which ends the update loop.
     */
    private void resetPlayback()
    {
        playingPosition=-1;
        progressUpdater.progressBar = null;
        mediaPlayer.stop();
    }

    /**
     * Nothing changes when MusicPlayer has no current track; otherwise the button and the bottom
     * bar are set to match that track.
     */
    private void syncPlayerState()
    {
        Song song = MusicPlayer.getInstance().getCurrentTrack();
        if(song != null)
        {
            if(MusicPlayer.getInstance().isPaused())
                playPauseView.animateToPlay();
            else
                playPauseView.animateToPause();

            showSongInfo(song);
        }
    }

    public class SongAdapter extends BaseAdapter
    {

        private LayoutInflater inflater;
        private Context context=null;

        public SongAdapter(Context c){

            context=c;
            inflater=LayoutInflater.from(c);
        }
        public int getCount() {
            // A null list counts as empty.
            return songs!=null? songs.size() : 0;
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertview, ViewGroup parent) {
            ViewHolder holder=new ViewHolder();
            convertview = inflater.inflate(R.layout.audio_item, null);
            holder.row=convertview.findViewById(R.id.inflate_allsong_row);
            holder.titleView=convertview.findViewById(R.id.inflate_allsong_textsongname);
            holder.artistDuration=convertview.findViewById(R.id.inflate_allsong_textsongArtisName_duration);
            holder.albumArt=convertview.findViewById(R.id.inflate_allsong_imgSongThumb);
            holder.addButton=convertview.findViewById(R.id.mBtnAdd);
            holder.songProgressBar =convertview.findViewById(R.id.progressBar1);
            convertview.setTag(holder);
            Log.e("position "+position, "mplaying position "+playingPosition);
            // Only the previewed row hands its bar to ProgressRunnable and starts a run after 100
            // ms. Other rows reset their bar to 0 and detach it if the runnable still holds it, so
            // updates never land on a row showing another song.
            if(position == playingPosition)
            {
                Log.e("progressbar", "in same position");
                progressUpdater.progressBar = holder.songProgressBar;
                progressHandler.postDelayed(progressUpdater,100);
            }
            else
            {
                Log.e("progressbar", "in else condition");
                holder.songProgressBar.setProgress(0);
                if(progressUpdater.progressBar == holder.songProgressBar)
                    progressUpdater.progressBar = null;
            }
            Song song = songs.get(position);
            String timeFormatted = "";
            // A duration that is not a number leaves the text empty, and the line then shows only
            // the artist, without the separator.
            try {
                timeFormatted = SongLoader.formatDuration(Long.parseLong(song.getDuration()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            holder.artistDuration.setText(((!timeFormatted.isEmpty())?(timeFormatted + " | "):"")+song.getArtist());
            holder.titleView.setText(song.getTitle());
            // Album art is loaded from the MediaStore album-art URI built from the song id; the
            // placeholder shows while it loads.
            Glide.with(context).load("content://media/external/audio/media/" +
                    song.getId() + "/albumart")
                    .apply(new RequestOptions().placeholder(R.drawable.bg_default_album_art).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.albumArt);
            holder.addButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Song song = songs.get(position);
                    // The add button makes this song the current track with the whole list as the
                    // playlist, stops the preview state, then closes the screen with RESULT_OK.
                    MusicPlayer.getInstance().setPlaylist(songs, song, SongLoader.Category.All.ordinal(), -1);
                    resetPlayback();
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            });
            convertview.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Song song=songs.get(position);
                    showSongInfo(song);
                    if (song == null)
                        return;
                    // Tapping the row of the song that is playing pauses it. In every other case,
                    // including the same song while paused, setPlaylist starts it, this row
                    // becomes the previewed one and the progress loop starts after 500 ms.
                    if(MusicPlayer.getInstance().isPlayingTrack(song)&&!MusicPlayer.getInstance().isPaused())
                    {
                        MusicPlayer.getInstance().pause(song);
                        playPauseView.animateToPlay();
                    }
                    else
                    {
                        MusicPlayer.getInstance().setPlaylist(songs, song, SongLoader.Category.All.ordinal(), -1);
                        playPauseView.animateToPause();
                        playingPosition=position;
                        progressHandler.postDelayed(progressUpdater,500);
                        // The refresh makes getView hand this row's bar to ProgressRunnable and
                        // zero the other rows' bars.
                        songAdapter.notifyDataSetChanged();
                    }
                }
            });
            return convertview;
        }
        class ViewHolder{
            TextView titleView,artistDuration;
            ImageView albumArt,addButton;
            LinearLayout row;
            ProgressBar songProgressBar;
        }

    }

    /**
     * Precondition: song is non-null, since its id, title and artist are read.
     */
    public void showSongInfo(Song song)
    {
        Glide.with(this).load("content://media/external/audio/media/" +
                song.getId() + "/albumart")
                .apply(new RequestOptions().placeholder(R.drawable.bg_default_album_art).diskCacheStrategy(DiskCacheStrategy.ALL))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(bottomImage);
        songNameView.setText(song.getTitle());
        artistNameView.setText(song.getArtist());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.bottombar_play:
                if(MusicPlayer.getInstance().getCurrentTrack() != null)
                    togglePlayback();
                break;
            case R.id.btnApply:
                // When the player is paused, its state is saved through saveState before the
                // screen returns RESULT_OK.
                if (MusicPlayer.getInstance().isPaused()) {
                    MusicPlayer.getInstance().saveState(SongActivity.this, true, true);
                }

                setResult(RESULT_OK, new Intent());
                finish();
                break;

            case R.id.imageback:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;

            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        bindViews();
        loadSongs();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Same save as the apply button, done before playback is reset and the local MediaPlayer
        // is released.
        if (MusicPlayer.getInstance().isPaused()) {
            MusicPlayer.getInstance().saveState(SongActivity.this, true, true);
        }

        resetPlayback();
        mediaPlayer.release();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Leaving the screen pauses a playing track and stops the progress loop, so the preview
        // stops once the screen is no longer in front.
        if (!MusicPlayer.getInstance().isPaused())
        {
            MusicPlayer.getInstance().pause(MusicPlayer.getInstance().getCurrentTrack());
            playPauseView.animateToPlay();
        }
        resetPlayback();
    }

    // Updates the progress bar of the playing row every 500 ms
    private class ProgressRunnable implements Runnable
    {
        public ProgressBar progressBar=null;
        @Override
        public void run()
        {
            // Progress is a percentage of the track: at 30,000 ms of a 120,000 ms track, 3,000,000
            // / 120,000 gives 25. Each run reposts itself, so the loop lasts until playingPosition
            // is -1 or progressBar is null; a thrown exception also ends it, because the repost is
            // skipped.
            if(playingPosition!=-1 && progressBar!=null)
            {
                try
                {
                    int progress = MusicPlayer.mediaPlayer.getCurrentPosition()*100;
                    progressBar.setProgress(progress/
                            MusicPlayer.mediaPlayer.getDuration());
                    progressHandler.postDelayed(this,500);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
