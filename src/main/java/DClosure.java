/**
 * Splits a total into pages of a given size, keeping the figures as bytes in data: [5] total, [2]
 * size, [3] page count, [4] last page size and [1] current page, which pageSize() compares with
 * the last page index.
 */
public final class DClosure {
    private byte[] data;

    public DClosure(int pageTotal, int pageSize) {
        this.split(pageTotal, pageSize);
    }

    private void split(int pageTotal, int pageSize) {
        this.data = new byte[6];
        this.data[5] = (byte) pageTotal;
        this.data[0] = 0;
        this.data[1] = 0;
        byte pageCount = (byte) (pageTotal / pageSize);
        int lastPageSize = (byte) (pageTotal % pageSize);
        if (pageTotal % pageSize != 0) {
            ++pageCount;
        }

        this.data[3] = pageCount;
        this.data[2] = (byte) pageSize;
        // Total 8 with size 4 divides exactly, so the last page is full (4); total 10 gives 3
        // pages with 2 on the last.
        if (pageTotal != 0 && pageTotal % pageSize == 0) {
            lastPageSize = this.data[2];
        }

        this.data[4] = (byte) lastPageSize;
    }

    public final byte pageSize() {
        return this.data[1] == this.data[3] - 1 ? this.data[4] : this.data[2];
    }
}
