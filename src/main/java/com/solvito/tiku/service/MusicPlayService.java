/*
 * Plays one audio source at a time for other screens, which control it only through broadcasts and
 * learn its state from broadcasts it sends back. InnerReceiver turns PLAY, PAUSE, STOP, SEEKTO and
 * PLAY_STOP_SERVICE intents into calls on play, pause, stop and seekTo, all of which drive a
 * single MediaPlayer. A background thread sends the playback position once a second while the
 * player is playing and otherwise waits on its own monitor. play, seekTo, onPrepared and onDestroy
 * wake it by notifying workThread. Buffering percent, duration and a start offset are kept in
 * fields so seekTo can refuse positions that are not yet buffered.
 */
package com.solvito.tiku.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.solvito.tiku.util.Utils;

public class MusicPlayService extends Service {
    private MediaPlayer player;
    private Thread workThread;
    /**
     * The worker thread reads isLooper and needUpdate while other threads change them, so both are
     * volatile; isLooper false ends the worker loop, and needUpdate false stops progress
     * broadcasts.
     */
    private volatile boolean isLooper;
    private boolean isPause;
    private volatile boolean needUpdate;
    private InnerReceiver receiver;
    /**
     * Last buffering percent from onBufferingUpdate, reset to 0 when a new source loads; seekTo
     * uses it to work out how far a stream is buffered.
     */
    private int currentPercent = 0;
    /**
     * While this is empty, play only resets the player and returns.
     */
    private String currentPath = "";
    private int totalDuration = 0;
    /**
     * When isFromAnaly is set, totalDuration and startMills come from the PLAY intent instead of
     * the player, the player seeks to startMills once prepared, and seekTo uses their sum as the
     * length.
     */
    private boolean isFromAnaly = false;
    private int startMills = 0;
    

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void play(boolean isNewMedia) {
        
        // Resumes in place only after a pause when the same media is requested; every other case
        // resets the player and reloads from currentPath.
        if (isPause&&!isNewMedia) {
            player.start();
        } else {
        	
			try {
				player.reset();
				if (currentPath.equals("")) {
					// Returns before isPause is cleared and before the worker is notified, so
					// nothing plays and no progress is sent.
					return;
				}
				currentPercent = 0;
				player.setDataSource(currentPath);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Network sources are prepared asynchronously and started in onPrepared; local
				// files are prepared and started here on the calling thread.
				if (currentPath.contains("http:") || currentPath.contains("https:")) {
					player.prepareAsync();
				} else {
					player.prepare();
					player.start();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        isPause = false;
        //notify
        synchronized (workThread) {
			try {
				workThread.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        
        
    }
    
    public void pause() {
        // Does nothing if the player is not playing, so isPause is set only by a real pause; the
        // worker sees isPlaying false and goes back to waiting by itself.
        if(player.isPlaying()) {
            player.pause();
            isPause = true;
        }
    }

    public void stop() {
        player.stop();
        // Clearing isPause means a later PLAY with newmedia false reloads the source instead of
        // calling start on a stopped player.
        isPause = false;
    }

    public void seekTo(int millsecond) {
        // Example: totalDuration 60000 and currentPercent 50 give a buffered limit of 30000, so a
        // seek to 40000 is ignored; with isFromAnaly and startMills 10000, the length is 70000 and
        // the limit is 35000.
        int bufferedLength=totalDuration*currentPercent/100;
        int totalLength= totalDuration;
        if(isFromAnaly){
          bufferedLength  =(totalDuration+startMills)*currentPercent/100;
          totalLength= totalDuration+startMills;
        }
        // A path without "http" counts as local and fully available, so only the total length
        // limits the seek.
        if(!currentPath.contains("http")){
            bufferedLength = totalLength;
        }
        // Out-of-range requests are dropped silently, with no broadcast.
        if (millsecond < 0 || millsecond >= totalLength|| millsecond >=bufferedLength) return;
        player.seekTo(millsecond);
        // Seeking while paused also resumes playback and wakes the progress thread.
        if (isPause) {
            player.start();
            isPause = false;
            //notify
            synchronized (workThread) {
    			try {
    				workThread.notify();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
        }
      
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //init player
        isPause = false;
        player = new MediaPlayer();
        
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Intent intent = new Intent("com.solvito.WTKgongkao.tiku.action.PLAY_STATE");
                // Completion is reported as playState 4.
                intent.putExtra("playState",4);
                sendBroadcast(intent);
            }
        });
        
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                
                switch (what) {
                }
                // Returning false makes MediaPlayer call the completion listener next, so an error
                // is also reported as playState 4.
                return false;
            }
            
        });
        
        
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            	// With isFromAnaly, the player first jumps to startMills and keeps the duration
            	// given in the PLAY intent; otherwise the duration is read from the prepared
            	// player and sent with the playState 1 broadcast.
            	if(isFromAnaly){
            		player.seekTo(startMills);
            	}else{
            		totalDuration = player.getDuration();
            	}
                
                player.start();
              
                // Wakes the worker now that the player is playing, so progress broadcasts begin.
                synchronized (workThread) {
        			try {
        				workThread.notify();
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        		}
                Intent intent = new Intent("com.solvito.WTKgongkao.tiku.action.PLAY_STATE");
                intent.putExtra("playState",1);
                if(!isFromAnaly){
                	intent.putExtra("playduration",totalDuration);
                }
                sendBroadcast(intent);
               
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Stored for seekTo and passed on as secondaryProgress.
				currentPercent = percent;
				
				Intent intent = new Intent("com.solvito.WTKgongkao.tiku.action.CURRENT_MUSIC_CHANGED");
	            intent.putExtra("secondaryProgress", percent);
	            sendBroadcast(intent);
			}
		});

        needUpdate = true;
        isLooper = true;
        // Runs for the life of the service: the inner loop broadcasts the position every 1000 ms
        // while needUpdate is set and the player is playing, and when that stops the thread waits
        // until notified.
        workThread = new Thread() {
            @Override
            public void run() {
                while (isLooper) {
                    while (needUpdate&&player.isPlaying()) {
                        Intent intent = new Intent("com.solvito.WTKgongkao.tiku.action.PLAY_UPDATE_PROGRESS");
                        intent.putExtra("currentProgress", player.getCurrentPosition());
                        sendBroadcast(intent);

                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Inside this anonymous Thread, this is the thread object itself, the same
                    // object the other methods lock and notify as workThread. The condition is
                    // checked again under the lock, so a state change made just before the lock is
                    // taken does not leave the thread waiting.
                    synchronized (this) {
                        try {
                            if (isLooper && !(needUpdate && player.isPlaying())) {
                                wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        };
       
        // workThread must be assigned and running before the receiver is registered, because play
        // and seekTo synchronize on it.
        workThread.start();
        //init receiver
        receiver = new InnerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solvito.WTKgongkao.tiku.action.PAUSE");
        filter.addAction("com.solvito.WTKgongkao.tiku.action.STOP");
        filter.addAction("com.solvito.WTKgongkao.tiku.action.PLAY");
        filter.addAction("com.solvito.WTKgongkao.tiku.action.SEEKTO");
        filter.addAction("com.solvito.WTKgongkao.tiku.action.PLAY_STOP_SERVICE");
        filter.addAction("com.solvito.WTKgongkao.tiku.action.ACTIVITY_STARTED");
        filter.addAction("com.solvito.WTKgongkao.tiku.action.ACTIVITY_STOP");
        Utils.registerReceiver(this, receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the loop flags and notifies the worker so it leaves wait(), sees isLooper false
        // and ends its loop.
        isLooper = false;
        needUpdate = false;
        isPause = false;
        
        //notify
        synchronized (workThread) {
			try {
				workThread.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        player.release();
        unregisterReceiver(receiver);
    }

    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
            String action = intent.getAction();
            if ("com.solvito.WTKgongkao.tiku.action.PLAY".equals(action)) {
                // newmedia defaults to true, so a PLAY without it loads newmediapath; the player
                // is reset here and then again inside play.
                boolean isNewMedia = intent.getBooleanExtra("newmedia", true);
                if(isNewMedia)player.reset();
                if (isNewMedia) {
                    //load new media
                    currentPath = intent.getStringExtra("newmediapath");
                    isFromAnaly = intent.getBooleanExtra("fromanaly", false);
                    // playduration and playstartmills are read only for fromanaly sources;
                    // otherwise the previous values stay in the fields.
                    if(isFromAnaly){
                         totalDuration = intent.getIntExtra("playduration", 0);
                         startMills = intent.getIntExtra("playstartmills", 0);
                    }
                    
                }

                MusicPlayService.this.play(isNewMedia);

            }else if("com.solvito.WTKgongkao.tiku.action.PAUSE".equals(action)) {
                MusicPlayService.this.pause();

            } else if ("com.solvito.WTKgongkao.tiku.action.STOP".equals(action)) {
                MusicPlayService.this.stop();

            } else if ("com.solvito.WTKgongkao.tiku.action.SEEKTO".equals(action)) {
                int currentProgress = intent.getIntExtra("currentProgress", 0);
                MusicPlayService.this.seekTo(currentProgress);
            }else if ("com.solvito.WTKgongkao.tiku.action.PLAY_STOP_SERVICE".equals(action)) {
               
                // Stops the progress loop before stopSelf, which leads to onDestroy ending the
                // worker and releasing the player.
                needUpdate = false;
                stopSelf();
            }
        }
    }
}
