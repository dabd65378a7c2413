package jp.valdefen.iab;

/** アプリ内課金の処理で発生した例外。結果を保持する */
public class IabException extends Exception {
	private final IabResult mResult;

	public IabException(int response, String message) {
		this(new IabResult(response, message), null);
	}

	public IabException(IabResult result, Exception cause) {
		super(result.toString(), cause);
		mResult = result;
	}

	public IabResult getResult() {
		return mResult;
	}
}
