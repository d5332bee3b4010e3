/*
 * Plays numbered sounds whose raw resources are named snd000, snd001 and so on, each tagged with
 * IS_BGM, IS_SE and IS_LOOP bits. setAttributes must run first, since it creates the SoundPool and
 * the per-index arrays. Music plays through one MediaPlayer; effects play through the SoundPool
 * after load(). Looping sounds are flagged as playing so that resume() can restart them after
 * pause().
 */
package jp.co.welrenix.library;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class aSound
{
	public static final int IS_BGM = 0x1;
	public static final int IS_SE = 0x2;
	public static final int IS_LOOP = 0x4;
	public static final int STOP_BGM = -1;
	public static final int STOP_SE = -2;
	public static final int STOP_ALL = -4;

	static aSound _snd = null;
	public static void createInstance()
	{
		_snd = new aSound();
	}
	public static aSound getInstance()
	{
		return _snd;
	}

	MediaPlayer mp;
	SoundPool sp;
	int[] _sound_id;
	int[] _stream_id;
	int[] _res_id;
	int[] _attr;
	int _n;
	boolean _mute_bgm;
	boolean _mute_se;
	boolean[] _loaded_flag;
	boolean[] _playing_flag;

	/**
	 * The pool allows up to n streams at once, and attr needs n entries. Example: i = 7 looks up
	 * "snd007"; a lookup that throws leaves that ID at 0.
	 */
	public void setAttributes(int[] attr, int n)
	{
		sp = new SoundPool(n, AudioManager.STREAM_MUSIC, 0);
		_n = n;
		_attr = attr;
		_res_id = new int[_n];
		_sound_id = new int[_n];
		_stream_id = new int[_n];
		_playing_flag = new boolean[_n];
		_loaded_flag = new boolean[_n];

		for(int i = 0; i < _n; i++)
		{
			try
			{
				_res_id[i] =
					aGlobal._global._rm.getRaw(String.format("snd%03d", i));
			}
			catch(Exception e)
			{
			}
		}
	}

	public void initResource()
	{
	}

	public void releaseResource()
	{
	}

	public void release()
	{
		if(mp != null)
		{
			mp.release();
			mp = null;
		}
		if(sp != null)
		{
			sp.release();
			sp = null;
		}
	}

	/**
	 * Only effect entries load; repeat calls do nothing until unload clears the flag.
	 */
	public void load(int num)
	{
		if((_attr[num] & IS_SE) != 0 && !_loaded_flag[num])
		{
			_sound_id[num] =
				sp.load(aGlobal._global._context, _res_id[num], 1);
			_loaded_flag[num] = true;
		}
	}

	/**
	 * Stops the sound's stream and frees its sample. The next load() loads it again under a new ID.
	 */
	public void unload(int num)
	{
		if(_loaded_flag[num])
		{
			if(_stream_id[num] != 0)
				sp.stop(_stream_id[num]);
			sp.unload(_sound_id[num]);
		}
		_loaded_flag[num] = false;
		_stream_id[num] = 0;
	}
	
	/**
	 * Music replaces any current player, so one track plays at a time. An effect is ignored until
	 * loaded, and its previous stream is stopped, so each index has one stream; loop -1 repeats
	 * forever.
	 */
	public void play(int num)
	{
		if((_attr[num] & IS_BGM) != 0 && !_mute_bgm)
		{
			if(mp != null)
			{
				mp.stop();
				mp.release();
			}
			mp = MediaPlayer.create(aGlobal._global._context, _res_id[num]);
			mp.setLooping((_attr[num] & IS_LOOP) != 0);
			mp.setVolume(1f, 1f);
			mp.start();
		}
		else if((_attr[num] & IS_SE) != 0 && !_mute_se)
		{
			if(!_loaded_flag[num])
				return;
			if(_stream_id[num] != 0)
				sp.stop(_stream_id[num]);
			_stream_id[num] =
				sp.play(_sound_id[num], 1f, 1f, 1,
				(_attr[num] & IS_LOOP) != 0 ? -1 : 0, 1f);
		}
		// Set for looping sounds even when muted, so resume() tries them again.
		if((_attr[num] & IS_LOOP) != 0)
			_playing_flag[num] = true;
	}

	/**
	 * -1 stops music, -2 stops all effects, -4 stops both; an index stops that sound, and a music
	 * index stops whatever track the shared player holds.
	 */
	public void stop(int num)
	{
		if(num == STOP_BGM || num == STOP_ALL || num >= 0 && (_attr[num] & IS_BGM) != 0)
		{
			if(mp != null)
				mp.stop();
			for(int i = 0; i < _n; i++)
			{
				if((_attr[i] & IS_BGM) != 0)
					_playing_flag[i] = false;
			}
		}
		if(num == STOP_SE || num == STOP_ALL)
		{
			for(int i = 0; i < _n; i++)
			{
				if((_attr[i] & IS_SE) != 0 && _loaded_flag[i] && _stream_id[i] != 0)
				{
					sp.stop(_stream_id[i]);
					_playing_flag[i] = false;
				}
			}
		}
		else if(num >= 0 && (_attr[num] & IS_SE) != 0 && _loaded_flag[num] && _stream_id[num] != 0)
		{
			sp.stop(_stream_id[num]);
			_playing_flag[num] = false;
		}
	}

	/**
	 * Leaves _playing_flag set, so resume() restarts looped sounds from the start.
	 */
	public void pause()
	{
		if(mp != null)
			mp.stop();
		for(int i = 0; i < _n; i++)
		{
			if((_attr[i] & IS_SE) != 0 && _loaded_flag[i] && _stream_id[i] != 0)
				sp.stop(_stream_id[i]);
		}
	}

	public void resume()
	{
		for(int i = 0; i < _n; i++)
		{
			if(_playing_flag[i])
				play(i);
		}
	}

	public boolean isMuteBGM()
	{
		return _mute_bgm;
	}

	public boolean isMuteSE()
	{
		return _mute_se;
	}

	/**
	 * Unmuting does not restart music; a later play() or resume() does.
	 */
	public void muteBGM(boolean mute)
	{
		_mute_bgm = mute;
		if(mute && mp != null)
			mp.stop();
	}

	public void muteSE(boolean mute)
	{
		_mute_se = mute;
		if(mute)
		{
			for(int i = 0; i < _n; i++)
			{
				if((_attr[i] & IS_SE) != 0 && _loaded_flag[i] && _stream_id[i] != 0)
					sp.stop(_stream_id[i]);
			}
		}
	}

	public boolean isLoaded(int num)
	{
		return _loaded_flag[num];
	}

	public boolean isPlaying(int num)
	{
		return _playing_flag[num];
	}
}
