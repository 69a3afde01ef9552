package prinonor.disneyjigsaw_goo;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class FuseHandlerTest {

    /** An item with a key and an empty value, such as "flag_text=", keeps its key. */
    @Test
    public void anEmptyValueIsKept() {
        Map<String, Map<String, String>> config = FuseHandler.parseGameConfiguration(
                Collections.singletonMap("v2_banner_p1", "id=p1, flag_text="));
        assertEquals("p1", config.get("v2_banner_p1").get("id"));
        assertEquals("", config.get("v2_banner_p1").get("flag_text"));
    }
}
