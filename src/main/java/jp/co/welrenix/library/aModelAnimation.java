/*
 * Loads an animation as tracks, each naming a model part, a property type and a loop count,
 * followed by keyframes of frame, value and interpolation type. aModel.setAction reads _data and
 * _data_n to pose a model. The file has two skipped header lines, a track count, then for each
 * track a header line, a keyframe count line and one line per keyframe.
 */
package jp.co.welrenix.library;

import jp.co.welrenix.library.io.aResourceTextFileStream;

public class aModelAnimation{
	aModelAnimationData[]			_data;
	int								_data_n;

	/*
		ロード
	*/
	public boolean load(String filename){

		aResourceTextFileStream		fs;

		fs	= new aResourceTextFileStream();

		release();


		if( fs.openRead(filename)==false ){
			return false;
		}


		fs.readLine();
		fs.readLine();

		fs.readCSVLine();
		_data_n	= fs.getInt(0);

		_data	= new aModelAnimationData[ _data_n ];


		for(int i=0;i<_data_n;i++){
			fs.readCSVLine();

			_data[i]			= new aModelAnimationData();
			_data[i]._model		= fs.getInt(0);
			_data[i]._type		= fs.getInt(1);
			_data[i]._loop		= fs.getInt(2);

			fs.readCSVLine();

			_data[i]._keyframe_n	= fs.getInt(0);
			_data[i]._keyframe		= new aModelKeyframe[ _data[i]._keyframe_n ];

			for(int j=0;j<_data[i]._keyframe_n;j++){
				fs.readCSVLine();
				_data[i]._keyframe[j]			= new aModelKeyframe();
				_data[i]._keyframe[j]._frame	= fs.getInt(0);
				_data[i]._keyframe[j]._value	= fs.getInt(1);
				_data[i]._keyframe[j]._type		= fs.getInt(2);
			}
		}

		fs.close();

		return true;
	}

	/*
		解放
	*/
	public void release(){
		_data	= null;
	}
}
