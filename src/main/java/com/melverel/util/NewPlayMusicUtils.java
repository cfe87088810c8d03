/*
 * Plays one audio file at a time from a path and turns repeated calls with the same path into
 * restart, pause or resume. state tracks NORMAL, PLAYING or PAUSE, and mPath remembers the current
 * file. The listener receives true when playback starts and false when it pauses, stops, completes
 * or cannot start. A new path releases the previous player before another is created.
 */
package com.melverel.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

public class NewPlayMusicUtils{

    private static final int NORMAL = 0;
    private static final int PLAYING = 1;
    private static final int PAUSE = 2;

    /**
     * Becomes PLAYING only in play when a player exists and PAUSE in pause. It returns to NORMAL
     * on stop, on completion, or when there is no player.
     */
    private int state = NORMAL;

    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private RecorderAACUtils.onStartPlayListenet mListener;
    /**
     * Compared with the argument to choose between toggling the current file and loading a new
     * one.
     */
    private String mPath = "";

    public NewPlayMusicUtils(Context context){
        mContext = context;
    }

    public void startPlay(String mPath,RecorderAACUtils.onStartPlayListenet mListener){
        File file = new File(mPath);
        if(!file.exists()){
            ToastUtils.showShort(mContext,"没有音乐文件！");
            return;
        }
        // Same path, so the action depends on state: a playing file pauses, a paused file resumes,
        // and a finished file replays from the start.
        if(mPath.equals(this.mPath)){
            switch(state){
            case NORMAL:
                // 再次播放
                if(mMediaPlayer != null){
                    mMediaPlayer.seekTo(0);
                    play();
                } else{
                    // No player is left, for example after stopPlay. Clearing mPath makes the
                    // recursive call take the new-file branch, so the recursion ends after one
                    // level.
                    this.mPath = "";
                    startPlay(mPath,mListener);
                }
                break;
            case PLAYING:
                // 暂停播放
                pause();
                break;
            case PAUSE:
                // 继续播放
                play();
                break;
            default:
                break;
            }
        } else{
            // 播放新地址的音频文件
            stopPlay();
            // The stopPlay call above has already notified the old listener with false before it
            // is replaced here.
            this.mListener = mListener;
            this.mPath = mPath;
            mMediaPlayer = MediaPlayer.create(mContext,Uri.parse(mPath));
            // MediaPlayer.create returns null when the file cannot be prepared. play then sets
            // state to NORMAL and reports false, while mPath keeps the new path.
            if(mMediaPlayer == null){
                play();
                return;
            }
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                @Override
                public void onCompletion(MediaPlayer mp){
                    // After playback ends naturally, state returns to NORMAL, so the next call
                    // with the same path seeks to 0 and replays.
                    state = NORMAL;
                    if(NewPlayMusicUtils.this.mListener != null){
                        NewPlayMusicUtils.this.mListener.onStartPlay(false);
                    }
                }
            });
            play();
        }
    }

    /**
     * Also works with no player: it still resets state and notifies the listener with false.
     */
    public void stopPlay(){
        state = NORMAL;
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if(mListener != null){
            mListener.onStartPlay(false);
        }
    }

    private void play(){
        if(mMediaPlayer != null){
            state = PLAYING;
            mMediaPlayer.start();
            if(mListener != null){
                mListener.onStartPlay(true);
            }
        } else{
            state = NORMAL;
            if(mListener != null){
                mListener.onStartPlay(false);
            }
        }
    }

    private void pause(){
        if(mMediaPlayer != null){
            state = PAUSE;
            mMediaPlayer.pause();
        } else{
            state = NORMAL;
        }
        if(mListener != null){
            mListener.onStartPlay(false);
        }
    }

}
