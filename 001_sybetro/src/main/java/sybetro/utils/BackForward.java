package sybetro.utils;

public class BackForward {
    private Object[] array;
	private int currentIndex;
    private int beginIndex;
    private int endIndex;

    public BackForward (int size) {
		array = new Object[size];
    }

	private void incCurrentIndex () {
		currentIndex = (currentIndex + 1) % array.length;
	}
    private void incBeginIndex () {
        beginIndex = (beginIndex + 1) % array.length;
    }

    private void decCurrentIndex () {
		if (currentIndex != 0) {
			currentIndex = (currentIndex - 1) % array.length;
		} else {
			currentIndex = array.length - 1;
		}
    }

    public void put (Object value) {
        if (value != null) {
            array[currentIndex] = value;

            // byla pridana nova hodnota, je nutné inkrementovat currentIndex
            incCurrentIndex();

            // nove pridana hodnota je na endIndex
            endIndex = currentIndex;

            // pokud je nastaveno stejne jako beginIndex, je nutné incrementovat
            if (beginIndex == endIndex) {
                incBeginIndex();
            }
        }
    }

	/* Vraci zdali je mozne cofnout dozadu (zrusi zmenu). */
	public boolean canGoBack () {
        return currentIndex != beginIndex;
    }

	public Object back () {
        Object result = null;
        if ( canGoBack() ) {
            // vraceni o jedno zpet, tedy je nutné udelat dekrementaci
            decCurrentIndex();

            // bylo skutečně o jedno zpet vráceno, vrací se hodnota na currentIndexu
            result = array[currentIndex];
        }
		return result;
    }

	/* Vraci zdali je mozne jit dopredu (obnovi zmenu - pouze po provedeni zpetneho kroku). */
	public boolean canGoForward () {
        return currentIndex != endIndex;
    }

	public Object forward () {
        // pokud canGoForward vrátil true, je na currentIndexu požadovaná hodnota
        Object result = null;
        if ( canGoForward() ) {
            result = array[currentIndex];
            incCurrentIndex();
        }
		return result;
    }
}
