package app.callback;

import com.zx.datamodels.common.response.DataResponse;

/**
 * Converts data of type D into a {@link DataResponse} carrying T.
 */
public interface ResponseConverter<T, D> {
	/**
	 * Maps a raw value of type D to a DataResponse.
	 */
	DataResponse<T> parse(D data);
}
