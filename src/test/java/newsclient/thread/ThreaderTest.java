/*
 * Checks how Threader links article overviews into a tree: getChild gives an article's first
 * reply, getNext its next sibling, and thread returns the first top-level article. Test articles
 * are built from overview lines whose message id is <n@x> and whose references field is given. The
 * helper hands them to the Threader newest first. The cases are reply chains, replies to articles
 * not held, roots gathered by subject, and loops in references.
 */
package newsclient.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import newsclient.common.ArticleOverview;

public class ThreaderTest {
    /**
     * The line holds number n, the subject, a fixed author and date, id <n@x>, the references, 100
     * bytes and 10 lines.
     */
    static ArticleOverview ov(int n, String subject, String refs) throws Exception {
        return new ArticleOverview(n + "\t" + subject + "\tA <a@x>\tdate\t<" + n + "@x>\t" + refs + "\t100\t10");
    }

    static ArticleOverview thread(ArticleOverview[] articles) {
        Vector v = new Vector();
        // Filled in reverse, so the Threader receives the highest number first.
        for (int i = articles.length - 1; i >= 0; i--) {
            v.addElement(articles[i]);
        }
        return new Threader().thread(v.elements());
    }

    @Test
    public void replyChainsAndRepliesWhoseParentIsNotHeld() throws Exception {
        // a4 refers only to <0@x>, which no article holds, so it becomes its own top-level entry
        // after a1. a3 names <2@x> last and goes under a2. a5 names only <1@x> and becomes a
        // second reply to a1, after a2.
        ArticleOverview a1 = ov(1, "Hello", ""), a2 = ov(2, "Re: Hello", "<1@x>"),
            a3 = ov(3, "Re: Hello", "<1@x> <2@x>"), a4 = ov(4, "Re: Gone", "<0@x>"),
            a5 = ov(5, "Re: Hello", "<1@x>");
        ArticleOverview first = thread(new ArticleOverview[] {a1, a2, a3, a4, a5});
        assertSame(a1, first);
        assertSame(a2, a1.getChild());
        assertSame(a3, a2.getChild());
        assertSame(a5, a2.getNext());
        assertSame(a4, a1.getNext());
        assertNull(a4.getNext());
        assertNull(a4.getChild());
    }

    @Test
    public void rootsWithTheSameSubjectAreGathered() throws Exception {
        // "Re: Hello" has no references but goes under "Hello" by subject; the two "News" roots
        // are put under a made-up top entry with no id and the same subject.
        ArticleOverview orig = ov(1, "Hello", ""), reply = ov(2, "Re: Hello", ""),
            news1 = ov(3, "News", ""), news2 = ov(4, "News", "");
        ArticleOverview first = thread(new ArticleOverview[] {orig, reply, news1, news2});
        assertSame(orig, first);
        assertSame(reply, orig.getChild());
        ArticleOverview top = (ArticleOverview) orig.getNext();
        assertTrue(top.isMissingId());
        assertEquals("News", top.getSubject());
        assertSame(news1, top.getChild());
        assertSame(news2, news1.getNext());
        assertNull(top.getNext());
    }

    @Test
    public void loopInReferencesEndsWithEveryArticleOnce() throws Exception {
        // a1 and a2 refer to each other and a3 to itself; the walk below visits each top entry and
        // its chain of first children, and a count of three means no article is left out or met
        // twice.
        ArticleOverview a1 = ov(1, "A", "<2@x>"), a2 = ov(2, "B", "<1@x>"), a3 = ov(3, "C", "<3@x>");
        ArticleOverview first = thread(new ArticleOverview[] {a1, a2, a3});
        int count = 0;
        for (ArticleOverview top = first; top != null; top = (ArticleOverview) top.getNext()) {
            for (ArticleOverview a = top; a != null; a = (ArticleOverview) a.getChild()) {
                count++;
            }
        }
        assertEquals(3, count);
        assertNull(a3.getChild());
    }
}
