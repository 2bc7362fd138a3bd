import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DClosureTest {
    @Test
    public void pageSizeOfTheLastPage() {
        // An exact fit gives a full 10, not 0.
        assertEquals(10, new DClosure(10, 10).pageSize());
        assertEquals(7, new DClosure(7, 10).pageSize());
    }
}
