/*
 * Turns a PackInfo into one byte array of brace-delimited printer commands for a pack label.
 * createPackCmd builds fixed setup commands and PC/RC command pairs for the pack fields, the print
 * time and the barcode. It then splits the router text into names. Long route text goes to one of
 * five router handlers, chosen by name count, plus a matching separator handler that emits one
 * dash per gap between names. Every part is its own byte array; the lengths are summed and the
 * parts copied into one buffer in a fixed order. The class has no state besides its singleton, and
 * any exception inside createPackCmd's try block yields null rather than a partial buffer.
 */
package com.brameto.server.printercmd;

import com.brameto.server.components.data.PackInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Singleton with no instance fields, so each result depends only on the PackInfo passed in and the
 * clock reading used for the print time.
 */
public class PackCmdCreator {
    /**
     * Created eagerly during class initialization, so getInstance returns this object from its
     * first call and never needs to build one.
     */
    private static PackCmdCreator instance = new PackCmdCreator();

    public static PackCmdCreator getInstance() {
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private PackCmdCreator() {
    }

    /**
     * 生成打包机打印指令
     *
     * @param packInfo 打印信息
     * @return 字节指令
     */
    public byte[] createPackCmd(PackInfo packInfo) {
        // cmdBuffer stays null until the final allocation, so a failure anywhere before that
        // returns null. bufferLen collects the byte length of each fixed command as it is built,
        // and every command later copied into cmdBuffer must be counted here, or the copies
        // overrun the allocation.
        byte[] cmdBuffer = null;
        int bufferLen = 0;
        // This call sits outside the try block, so an exception thrown here reaches the caller
        // instead of becoming a null result. It runs before any getter is read, so every field
        // text below reflects packInfo as this call leaves it.
        PrinterCmdUtils.getInstance().preHandlePacketInfo(packInfo);
        try {
            // The three setup commands are fixed text and are copied first, ahead of every field.
            // Each command is self-contained: an opening brace, a name, its parameters and a
            // closing "|}". That is why the byte arrays can simply be concatenated with no
            // separators.
            byte[] cmdD = ToUTF8("{D0500,1000,0500,1000|}").getBytes();
            bufferLen += cmdD.length;

            byte[] cmdAY = ToUTF8("{AY;+08,0|}").getBytes();
            bufferLen += cmdAY.length;

            byte[] cmdC = ToUTF8("{C|}").getBytes();
            bufferLen += cmdC.length;

            // Label fields come in pairs: a PC command with a field number and layout values, then
            // an RC command with the same number holding the text. Here both carry 11, and the
            // text is a fixed caption.
            byte[] cmdPC11 = ToUTF8("{PC11;0210,0060,20,20,r,00,B;01,02|}").getBytes();
            bufferLen += cmdPC11.length;
            // ToUTF8 hands literals through unchanged, so the no-argument getBytes() encodes
            // non-ASCII captions like this one with the platform default charset. The byte length
            // added to bufferLen therefore depends on that charset, not on the character count.
            byte[] cmdRC11 = ToUTF8("{RC11;件:|}").getBytes();
            bufferLen += cmdRC11.length;

            byte[] cmdPC25 = ToUTF8("{PC25;0270,0060,20,20,r,00,B;01,02|}").getBytes();
            bufferLen += cmdPC25.length;
            // Values are joined by string concatenation, so if a getter returns a null reference
            // the command carries the text "null" instead of failing.
            byte[] cmdRC25 = ToUTF8("{RC25;" + packInfo.getPackCounts() + "|}").getBytes();
            bufferLen += cmdRC25.length;

            // Fields are built in one order and copied in another. Only the copy sequence further
            // down decides the byte order of the output, while the build order just feeds the
            // running sum in bufferLen.
            byte[] cmdPC20 = ToUTF8("{PC20;0020,0060,20,20,r,00,B;01,02|}").getBytes();
            bufferLen += cmdPC20.length;
            byte[] cmdRC20 = ToUTF8("{RC20;格:|}").getBytes();
            bufferLen += cmdRC20.length;

            byte[] cmdPC26 = ToUTF8("{PC26;0080,0060,20,20,r,00,B;01,02|}").getBytes();
            bufferLen += cmdPC26.length;
            byte[] cmdRC26 = ToUTF8("{RC26;" + packInfo.getSlotId() + "|}").getBytes();
            bufferLen += cmdRC26.length;

            byte[] cmdPC21 = ToUTF8("{PC21;0420,0065,30,30,r,00,B;01,02|}").getBytes();
            bufferLen += cmdPC21.length;
            byte[] cmdRC21 = ToUTF8("{RC21;" + packInfo.getBoxType() + "|}").getBytes();
            bufferLen += cmdRC21.length;

            byte[] cmdPC22 = ToUTF8("{PC22;0560,0060,20,20,r,00,B;01,02|}").getBytes();
            bufferLen += cmdPC22.length;
            byte[] cmdRC22 = ToUTF8("{RC22;" + packInfo.getMixBoxTypeText() + "|}").getBytes();
            bufferLen += cmdRC22.length;

            // The leading value 0860 is part of the command text itself, so copying field 23
            // before fields 24 to 26 does not change the values it carries.
            byte[] cmdPC23 = ToUTF8("{PC23;0860,0060,30,30,r,00,B;01,02|}").getBytes();
            bufferLen += cmdPC23.length;
            byte[] cmdRC23 = ToUTF8("{RC23;" + packInfo.getCategoryText() + "|}").getBytes();
            bufferLen += cmdRC23.length;

            byte[] cmdPC24 = ToUTF8("{PC24;0660,0060,20,20,r,00,B;01,02|}").getBytes();
            bufferLen += cmdPC24.length;
            byte[] cmdRC24 = ToUTF8("{RC24;" + packInfo.getReceiveSiteCode() + "|}").getBytes();
            bufferLen += cmdRC24.length;

            byte[] cmdPC03 = ToUTF8("{PC03;0160,0260,15,1,H,00,B;01,02|}").getBytes();
            bufferLen += cmdPC03.length;
            // Unlike the other RC commands, this one places a space between the barcode and the
            // closing "|}". The same barcode also goes into the XB01 command below.
            byte[] cmdRC03 = ToUTF8("{RC03;" + packInfo.getBarcode() + " |}").getBytes();
            bufferLen += cmdRC03.length;

            // A single command with no PC/RC pair; the barcode follows "0150=" directly. It is
            // copied near the end, after the route and separator commands and just before XS.
            byte[] cmdXB01 = ToUTF8("{XB01;0095,0080,9,1,04,0,0150=" + packInfo.getBarcode() + "|}").getBytes();
            bufferLen += cmdXB01.length;

            byte[] cmdPC27 = ToUTF8("{PC27;0020,0400,30,30,r,00,B;01,02|}").getBytes();
            bufferLen += cmdPC27.length;
            byte[] cmdRC27 = ToUTF8("{RC27;" + packInfo.getRouterNum() + "|}").getBytes();
            bufferLen += cmdRC27.length;

            byte[] cmdPC100 = ToUTF8("{PC100;0100,0470,15,20,r,00,B;01,02|}").getBytes();
            bufferLen += cmdPC100.length;
            byte[] cmdRC100 = ToUTF8("{RC100;打印时间:|}").getBytes();
            bufferLen += cmdRC100.length;

            // A fresh SimpleDateFormat is made on each call. SimpleDateFormat instances are not
            // thread-safe, so no formatter is shared between callers. The time is the moment of
            // building, formatted in the JVM default time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String strTimeString = df.format(new Date());
            // The variable name says 101, but the command text uses field number 109, and its RC
            // partner below also uses 109; the pairing follows the number inside the string.
            byte[] cmdPC101 = ToUTF8("{PC109;0260,0460,15,1,H,00,B;01,02|}").getBytes();
            bufferLen += cmdPC101.length;
            byte[] cmdRC101 = ToUTF8("{RC109;" + strTimeString + "|}").getBytes();//时间
            bufferLen += cmdRC101.length;

            // A null router makes the replaceAll call below throw a NullPointerException, which
            // the catch turns into a null result for the whole label.
            String router = packInfo.getRouter();
            // Square brackets and double quotes are removed, so an array-style text such as
            // ["AB","CDE"] becomes AB,CDE. The brackets are escaped because replaceAll takes a
            // regular expression; the quote uses plain replace.
            router = router.replaceAll("\\[", "").replaceAll("\\]", "").replace("\"", "");
            // No trimming is done, so a space after a comma stays in the next name and counts
            // toward its length. split drops trailing empty strings: "AB," gives one name, and a
            // text made only of commas gives an empty array.
            String[] routName = router.split(",");//路由名称
            String routList = "";
            // Each name is followed by " - ", so "AB" and "CDE" build "AB - CDE - ".
            for (String name : routName) {
                routList += name + " - ";
            }
            // Cutting two characters removes the final "- " and leaves a trailing space: "AB - CDE
            // - " (11 chars) becomes "AB - CDE " (9). If the split gave an empty array, routList
            // is empty and substring throws, which ends in a null result.
            routList = routList.substring(0, routList.length() - 2);
            // Both start empty so that the copy and size steps below work even when no handler
            // runs. A name count outside 2 to 6 on the long path then adds no route bytes.
            byte[] routeBuffer = new byte[0];//路由
            byte[] lineBuffer = new byte[0];//中转线
            // The test counts characters of the joined text, not bytes. Two 4-char names give
            // "ABCD - EFGH " (12), which is printed as one field. Three 4-char names give 7+7+7-2
            // = 19, which is not below 19, so the per-name handlers lay them out.
            if (routList.length() < 19) {//只渲染路由
                int pos = 0;
                // Short route text goes out as field 28 holding the whole joined string with its
                // dashes. lineBuffer stays empty on this path because the separators are already
                // inside the text.
                byte[] routePC28 = ToUTF8("{PC28;0210,0400,25,25,r,00,B;01,02|}").getBytes();
                byte[] routeRC28 = ToUTF8("{RC28;" + routList + "|}").getBytes();
                // Sized to exactly these two commands, and the two copies below fill it end to
                // end.
                routeBuffer = new byte[routePC28.length + routeRC28.length];
                System.arraycopy(routePC28, 0, routeBuffer, pos, routePC28.length);
                pos += routePC28.length;
                System.arraycopy(routeRC28, 0, routeBuffer, pos, routeRC28.length);
                pos += routeRC28.length;
            } else {
                // There is no default branch. One long name (at least 18 characters, since its
                // joined length is n+1) or more than six names leave both buffers empty, and no
                // route is printed.
                switch (routName.length) {
                    case 2:
                        // Each case pairs a router handler with the separator handler for the same
                        // count. The separators add one dash command per gap between names, so two
                        // names get one dash.
                        routeBuffer = handlerTwoRouter(routName);
                        lineBuffer = handlertwoline();
                        break;
                    case 3:
                        routeBuffer = handlerThreeRouter(routName);
                        lineBuffer = handlerthreeline();
                        break;
                    case 4:
                        routeBuffer = handlerFourRouter(routName);
                        lineBuffer = handlerfourline();
                        break;
                    case 5:
                        routeBuffer = handlerFiveRouter(routName);
                        lineBuffer = handlerfiveline();
                        break;
                    case 6:
                        routeBuffer = handlerSixRouter(routName);
                        lineBuffer = handlerSixline();
                        break;
                }
            }
            // XS is fixed text and is the last command copied. It is still counted in bufferLen
            // like the other fixed commands.
            byte[] cmdXS = ToUTF8("{XS;I,0001,0002C4000|}").getBytes();
            bufferLen += cmdXS.length;

            // The size is the counted fixed commands plus the route and separator parts. If a
            // router handler returned null, reading its length throws here, and the catch yields
            // null for the whole label.
            cmdBuffer = new byte[bufferLen + routeBuffer.length + lineBuffer.length];
            int position = 0;
            // The copy order sets the output order: the three setup commands, then the barcode
            // text field, then fields 11 and 20 to 27, the time caption and time, the route, the
            // separators, XB01 and finally XS.
            System.arraycopy(cmdD, 0, cmdBuffer, position, cmdD.length);
            position += cmdD.length;

            System.arraycopy(cmdAY, 0, cmdBuffer, position, cmdAY.length);
            position += cmdAY.length;

            System.arraycopy(cmdC, 0, cmdBuffer, position, cmdC.length);
            position += cmdC.length;

            // Field 03 is built late but copied first among the fields, straight after the setup
            // commands.
            System.arraycopy(cmdPC03, 0, cmdBuffer, position, cmdPC03.length);
            position += cmdPC03.length;

            System.arraycopy(cmdRC03, 0, cmdBuffer, position, cmdRC03.length);
            position += cmdRC03.length;

            System.arraycopy(cmdPC11, 0, cmdBuffer, position, cmdPC11.length);
            position += cmdPC11.length;

            System.arraycopy(cmdRC11, 0, cmdBuffer, position, cmdRC11.length);
            position += cmdRC11.length;

            System.arraycopy(cmdPC20, 0, cmdBuffer, position, cmdPC20.length);
            position += cmdPC20.length;

            System.arraycopy(cmdRC20, 0, cmdBuffer, position, cmdRC20.length);
            position += cmdRC20.length;

            System.arraycopy(cmdPC21, 0, cmdBuffer, position, cmdPC21.length);
            position += cmdPC21.length;

            System.arraycopy(cmdRC21, 0, cmdBuffer, position, cmdRC21.length);
            position += cmdRC21.length;

            System.arraycopy(cmdPC22, 0, cmdBuffer, position, cmdPC22.length);
            position += cmdPC22.length;

            System.arraycopy(cmdRC22, 0, cmdBuffer, position, cmdRC22.length);
            position += cmdRC22.length;

            System.arraycopy(cmdPC23, 0, cmdBuffer, position, cmdPC23.length);
            position += cmdPC23.length;

            System.arraycopy(cmdRC23, 0, cmdBuffer, position, cmdRC23.length);
            position += cmdRC23.length;

            System.arraycopy(cmdPC24, 0, cmdBuffer, position, cmdPC24.length);
            position += cmdPC24.length;

            System.arraycopy(cmdRC24, 0, cmdBuffer, position, cmdRC24.length);
            position += cmdRC24.length;

            System.arraycopy(cmdPC25, 0, cmdBuffer, position, cmdPC25.length);
            position += cmdPC25.length;

            System.arraycopy(cmdRC25, 0, cmdBuffer, position, cmdRC25.length);
            position += cmdRC25.length;

            System.arraycopy(cmdPC26, 0, cmdBuffer, position, cmdPC26.length);
            position += cmdPC26.length;

            System.arraycopy(cmdRC26, 0, cmdBuffer, position, cmdRC26.length);
            position += cmdRC26.length;

            System.arraycopy(cmdPC27, 0, cmdBuffer, position, cmdPC27.length);
            position += cmdPC27.length;

            System.arraycopy(cmdRC27, 0, cmdBuffer, position, cmdRC27.length);
            position += cmdRC27.length;

            System.arraycopy(cmdPC100, 0, cmdBuffer, position, cmdPC100.length);
            position += cmdPC100.length;

            System.arraycopy(cmdRC100, 0, cmdBuffer, position, cmdRC100.length);
            position += cmdRC100.length;

            System.arraycopy(cmdPC101, 0, cmdBuffer, position, cmdPC101.length);
            position += cmdPC101.length;

            System.arraycopy(cmdRC101, 0, cmdBuffer, position, cmdRC101.length);
            position += cmdRC101.length;

            // The route commands come after the time fields, followed directly by the separators.
            // An empty array from either one copies nothing and leaves position unchanged.
            System.arraycopy(routeBuffer, 0, cmdBuffer, position, routeBuffer.length);
            position += routeBuffer.length;

            System.arraycopy(lineBuffer, 0, cmdBuffer, position, lineBuffer.length);
            position += lineBuffer.length;

            // XB01 is copied after the route parts, so the barcode command sits near the end of
            // the stream, just before XS.
            System.arraycopy(cmdXB01, 0, cmdBuffer, position, cmdXB01.length);
            position += cmdXB01.length;

            System.arraycopy(cmdXS, 0, cmdBuffer, position, cmdXS.length);
            // After this last copy, position equals cmdBuffer.length exactly, because every part
            // copied was counted in the allocation.
            position += cmdXS.length;
        } catch (Exception ex) {
            // Every failure inside the try is reduced to null with no detail kept, so callers must
            // check for null before sending the bytes.
            cmdBuffer = null;
        }
        return cmdBuffer;
    }

    //原样返回字符串，不做转换
    private String ToUTF8(String content) {
        // No conversion happens here, so the encoding of every command comes from the no-argument
        // getBytes() calls that follow, which use the platform default charset.
        return content;
    }

    // Adds up the byte lengths of all buffers in one length group.
    private int sumLengths(List<byte[]> buffers) {
        // An empty list sums to 0, so a length group with no names adds nothing to the allocated
        // size.
        int total = 0;
        for (byte[] bs : buffers) {
            total += bs.length;
        }
        return total;
    }

    //生成指定长度、左侧补零的数字编码
    private String autoGenericCode(int code, int num) {
        String result = "";
        // The format string becomes "%04d" when num is 4, so 600 becomes "0600". Larger numbers
        // are not cut down: 12345 stays "12345". The handlers' offsets stay within 0200 to 0850,
        // so they always fit four digits.
        result = String.format("%0" + num + "d", code);
        return result;
    }

    /**
     * Builds the single dash for the two-name layout as field 44 with leading value 0580. That
     * value lies between the two name offsets 0200 and 0600 computed by handlerTwoRouter.
     */
    private byte[] handlertwoline() {
        int pos = 0;
        byte[] Buffer = null;
        byte[] cmdPC33 = ToUTF8("{PC44;0580,0400,25,25,r,00,B;01,02|}").getBytes();
        byte[] cmdRC33 = ToUTF8("{RC44;-|}").getBytes();

        // Sized to exactly both commands; the two copies below fill it with no gap.
        Buffer = new byte[cmdPC33.length + cmdRC33.length];

        System.arraycopy(cmdPC33, 0, Buffer, pos, cmdPC33.length);
        pos += cmdPC33.length;

        System.arraycopy(cmdRC33, 0, Buffer, pos, cmdRC33.length);
        pos += cmdRC33.length;

        return Buffer;
    }

    /**
     * Lays out two route names. Each name's character length picks how it is split into lines, and
     * its offset is 200 + 400*i, so offsets are 0200 and 0600. Commands are first grouped by name
     * length and then concatenated in length order 2 to 7. If anything throws, the catch leaves
     * the result null.
     */
    private byte[] handlerTwoRouter(String[] routName) {
        byte[] cmdBuffer = null;
        int position = 0;
        try {
            // These per-length arrays are rebuilt for each matching name. Only the group lists
            // carry the results out of the loop.
            byte[] routeBuffer2 = new byte[0];//两字码路由
            byte[] routeBuffer3 = new byte[0];//三字码路由
            byte[] routeBuffer4 = new byte[0];//四字码路由
            byte[] routeBuffer5 = new byte[0];//五字码路由
            byte[] routeBuffer6 = new byte[0];//六字码路由
            byte[] routeBuffer7 = new byte[0];//七字码路由
            // One list per name length. The fixed order in which these lists are drained after the
            // loop decides the byte order of the result.
            List<byte[]> lenListBuffer5 = new ArrayList<byte[]>();
            ArrayList<byte[]> lenListBuffer2 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer3 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer4 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer6 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer7 = new ArrayList<>();
            for (int i = 0; i < routName.length; i++) {
                // strLen counts characters. A name of length 0 or 1 matches no branch and produces
                // no commands, while any length of 7 or more takes the last branch.
                int strLen = routName[i].length();
                if (strLen == 2) {
                    // A two-character name is printed whole on one line, with second value 0400.
                    String firstLine = routName[i].substring(0, strLen);
                    // Index 0 gives 200 and index 1 gives 600. autoGenericCode then pads these to
                    // "0200" and "0600".
                    int pos = 200 + (400 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    // The field number is built from the index: "PC1" + 0 + "8" gives PC108 and
                    // index 1 gives PC118. Each name therefore gets its own number, and the RC
                    // command repeats it.
                    byte[] routePC31 = ToUTF8("{PC1" + i + "8;" + bufPos + ",0400,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC31 = ToUTF8("{RC1" + i + "8;" + firstLine + "|}").getBytes();
                    int position3 = 0;
                    routeBuffer2 = new byte[routePC31.length + routeRC31.length];
                    System.arraycopy(routePC31, 0, routeBuffer2, position3, routePC31.length);
                    position3 += routePC31.length;
                    System.arraycopy(routeRC31, 0, routeBuffer2, position3, routeRC31.length);
                    position3 += routeRC31.length;

                    if (lenListBuffer2.add(routeBuffer2)) {

                    }
                }

                if (strLen == 3) {
                    // A three-character name splits into its first two characters and its last
                    // one, placed at second values 0360 and 0430. For example, "XYZ" becomes "XY"
                    // and "Z".
                    String firstLine = routName[i].substring(0, 2);
                    String secLine = routName[i].substring(2, strLen);
                    int pos = 200 + (400 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC31 = ToUTF8("{PC3" + i + ";" + bufPos + ",0360,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC31 = ToUTF8("{RC3" + i + ";" + firstLine + "|}").getBytes();
                    // The second line numbers as 1, index, 1. Index 1 gives PC111, which is
                    // distinct from the first line's PC31.
                    byte[] routePC32 = ToUTF8("{PC1" + i + "1;" + bufPos + ",0430,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC32 = ToUTF8("{RC1" + i + "1;" + secLine + "|}").getBytes();

                    int position3 = 0;
                    // Sized as the sum of all four commands. The copies below write the pairs as
                    // PC, RC, PC, RC.
                    routeBuffer3 = new byte[routePC31.length + routePC32.length + routeRC31.length + routeRC32.length];
                    System.arraycopy(routePC31, 0, routeBuffer3, position3, routePC31.length);
                    position3 += routePC31.length;
                    System.arraycopy(routeRC31, 0, routeBuffer3, position3, routeRC31.length);
                    position3 += routeRC31.length;
                    System.arraycopy(routePC32, 0, routeBuffer3, position3, routePC32.length);
                    position3 += routePC32.length;
                    System.arraycopy(routeRC32, 0, routeBuffer3, position3, routeRC32.length);
                    position3 += routeRC32.length;

                    if (lenListBuffer3.add(routeBuffer3)) {

                    }
                }

                if (strLen == 4) {
                    int position4 = 0;
                    // A four-character name splits two and two. "ABCD" becomes "AB" at 0360 and
                    // "CD" at 0430, as fields 4i and 1i2.
                    String firstLine = routName[i].substring(0, 2);
                    String secLine = routName[i].substring(2, strLen);
                    int pos = 200 + (400 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC41 = ToUTF8("{PC4" + i + ";" + bufPos + ",0360,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC41 = ToUTF8("{RC4" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC42 = ToUTF8("{PC1" + i + "2;" + bufPos + ",0430,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC42 = ToUTF8("{RC1" + i + "2;" + secLine + "|}").getBytes();

                    routeBuffer4 = new byte[routePC41.length + routeRC41.length + routePC42.length + routeRC42.length];
                    System.arraycopy(routePC41, 0, routeBuffer4, position4, routePC41.length);
                    position4 += routePC41.length;
                    System.arraycopy(routeRC41, 0, routeBuffer4, position4, routeRC41.length);
                    position4 += routeRC41.length;
                    System.arraycopy(routePC42, 0, routeBuffer4, position4, routePC42.length);
                    position4 += routePC42.length;
                    System.arraycopy(routeRC42, 0, routeBuffer4, position4, routeRC42.length);
                    position4 += routeRC42.length;

                    if (lenListBuffer4.add(routeBuffer4)) {

                    }
                }

                if (strLen == 5) {
                    // A five-character name splits three and two, so "ABCDE" becomes "ABC" and
                    // "DE". The first line uses values 20,20 and the second uses 25,20.
                    String firstLine = routName[i].substring(0, 3);
                    String secLine = routName[i].substring(3, strLen);
                    int pos = 200 + (400 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC51 = ToUTF8("{PC5" + i + ";" + bufPos + ",0360,20,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC51 = ToUTF8("{RC5" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC52 = ToUTF8("{PC1" + i + "3;" + bufPos + ",0430,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC52 = ToUTF8("{RC1" + i + "3;" + secLine + "|}").getBytes();

                    int position5 = 0;
                    routeBuffer5 = new byte[routePC51.length + routePC52.length + routeRC51.length + routeRC52.length];
                    // Here both PC commands are copied before both RC commands, unlike the three-
                    // and four-character cases. The allocation counts all four, so the order does
                    // not change the size.
                    System.arraycopy(routePC51, 0, routeBuffer5, position5, routePC51.length);
                    position5 += routePC51.length;
                    System.arraycopy(routePC52, 0, routeBuffer5, position5, routePC52.length);
                    position5 += routePC52.length;
                    System.arraycopy(routeRC51, 0, routeBuffer5, position5, routeRC51.length);
                    position5 += routeRC51.length;
                    System.arraycopy(routeRC52, 0, routeBuffer5, position5, routeRC52.length);
                    position5 += routeRC52.length;

                    if (lenListBuffer5.add(routeBuffer5)) {

                    }
                }

                if (strLen == 6) {
                    // A six-character name splits into three pairs, "ABCDEF" to "AB", "CD", "EF",
                    // at second values 0350, 0390 and 0430. The fields are 6i, 1i4 and 1i5.
                    String firstLine = routName[i].substring(0, 2);
                    String secLine = routName[i].substring(2, 4);
                    String thirdLine = routName[i].substring(4, strLen);
                    int pos = 200 + (400 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC61 = ToUTF8("{PC6" + i + ";" + bufPos + ",0350,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC61 = ToUTF8("{RC6" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC62 = ToUTF8("{PC1" + i + "4;" + bufPos + ",0390,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC62 = ToUTF8("{RC1" + i + "4;" + secLine + "|}").getBytes();
                    byte[] routePC63 = ToUTF8("{PC1" + i + "5;" + bufPos + ",0430,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC63 = ToUTF8("{RC1" + i + "5;" + thirdLine + "|}").getBytes();

                    int position6 = 0;
                    routeBuffer6 = new byte[routePC61.length + routePC62.length + routeRC61.length + routeRC62.length + routePC63.length + routeRC63.length];
                    // Copy order here is PC61, PC62, RC62, RC61, PC63, RC63. Every part is counted
                    // in the allocation above, so any order fills it exactly.
                    System.arraycopy(routePC61, 0, routeBuffer6, position6, routePC61.length);
                    position6 += routePC61.length;
                    System.arraycopy(routePC62, 0, routeBuffer6, position6, routePC62.length);
                    position6 += routePC62.length;
                    System.arraycopy(routeRC62, 0, routeBuffer6, position6, routeRC62.length);
                    position6 += routeRC62.length;
                    System.arraycopy(routeRC61, 0, routeBuffer6, position6, routeRC61.length);
                    position6 += routeRC61.length;
                    System.arraycopy(routePC63, 0, routeBuffer6, position6, routePC63.length);
                    position6 += routePC63.length;
                    System.arraycopy(routeRC63, 0, routeBuffer6, position6, routeRC63.length);
                    position6 += routeRC63.length;

                    if (lenListBuffer6.add(routeBuffer6)) {

                    }
                }

                if (strLen >= 7) {
                    // Seven or more characters split into the first four and everything after,
                    // with no upper limit. "ABCDEFGHIJ" becomes "ABCD" and "EFGHIJ", as fields 7i
                    // and 1i6.
                    String firstLine = routName[i].substring(0, 4);
                    String secLine = routName[i].substring(4, strLen);
                    int pos = 200 + (400 * i);
                    String bufPos = autoGenericCode(pos, 4);

                    byte[] routePC71 = ToUTF8("{PC7" + i + ";" + bufPos + ",0360,20,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC71 = ToUTF8("{RC7" + i + ";" + firstLine + "|}").getBytes();

                    byte[] routePC72 = ToUTF8("{PC1" + i + "6;" + bufPos + ",0420,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC72 = ToUTF8("{RC1" + i + "6;" + secLine + "|}").getBytes();
                    int position7 = 0;
                    routeBuffer7 = new byte[routePC71.length + routePC72.length + routeRC71.length + routeRC72.length];
                    // Copy order is PC71, PC72, RC72, RC71.
                    System.arraycopy(routePC71, 0, routeBuffer7, position7, routePC71.length);
                    position7 += routePC71.length;
                    System.arraycopy(routePC72, 0, routeBuffer7, position7, routePC72.length);
                    position7 += routePC72.length;
                    System.arraycopy(routeRC72, 0, routeBuffer7, position7, routeRC72.length);
                    position7 += routeRC72.length;
                    System.arraycopy(routeRC71, 0, routeBuffer7, position7, routeRC71.length);
                    position7 += routeRC71.length;

                    if (lenListBuffer7.add(routeBuffer7)) {

                    }
                }
            }

            // Sized from the total byte length of every buffer in each length group.
            cmdBuffer = new byte[sumLengths(lenListBuffer3) + sumLengths(lenListBuffer4) +
                    sumLengths(lenListBuffer5) + sumLengths(lenListBuffer6) + sumLengths(lenListBuffer7) +
                    sumLengths(lenListBuffer2)];

            // Groups are drained by name length, not by route position. With names "ABCDE" and
            // "FG", the two-character name at index 1 is written before the five-character name at
            // index 0, while each still carries the offset from its own index.
            for (byte[] bs : lenListBuffer2) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer3) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer4) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer5) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer6) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer7) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }
        } catch (Exception ex) {

        }
        // If every name had length 0 or 1, this is an empty array. If an exception occurred before
        // the allocation, it is null.
        return cmdBuffer;
    }

    /**
     * Builds two dashes, fields 44 and 45, at leading values 0365 and 0630. These lie between the
     * three name offsets 0200, 0460 and 0720 used by handlerThreeRouter.
     */
    private byte[] handlerthreeline() {
        int pos = 0;
        byte[] Buffer = null;
        byte[] cmdPC33 = ToUTF8("{PC44;0365,0400,25,25,r,00,B;01,02|}").getBytes();
        byte[] cmdRC33 = ToUTF8("{RC44;-|}").getBytes();
        byte[] cmdPC34 = ToUTF8("{PC45;0630,0400,25,25,r,00,B;01,02|}").getBytes();
        byte[] cmdRC34 = ToUTF8("{RC45;-|}").getBytes();

        // Sized to exactly the four dash commands; each dash's PC command is copied just before
        // its RC command.
        Buffer = new byte[cmdPC33.length + cmdPC34.length + cmdRC33.length + cmdRC34.length];

        System.arraycopy(cmdPC33, 0, Buffer, pos, cmdPC33.length);
        pos += cmdPC33.length;

        System.arraycopy(cmdRC33, 0, Buffer, pos, cmdRC33.length);
        pos += cmdRC33.length;

        System.arraycopy(cmdPC34, 0, Buffer, pos, cmdPC34.length);
        pos += cmdPC34.length;

        System.arraycopy(cmdRC34, 0, Buffer, pos, cmdRC34.length);
        pos += cmdRC34.length;

        return Buffer;
    }

    /**
     * Lays out three route names with the same per-length line splits as handlerTwoRouter, but
     * with offsets 200 + 260*i. The offsets are 0200, 0460 and 0720. The result is grouped by name
     * length and is null if an exception occurs.
     */
    private byte[] handlerThreeRouter(String[] routName) {
        byte[] cmdBuffer = null;
        int position = 0;
        try {
            byte[] routeBuffer2 = new byte[0];//两字码路由
            byte[] routeBuffer3 = new byte[0];//三字码路由
            byte[] routeBuffer4 = new byte[0];//四字码路由
            byte[] routeBuffer5 = new byte[0];//五字码路由
            byte[] routeBuffer6 = new byte[0];//六字码路由
            byte[] routeBuffer7 = new byte[0];//七字码路由
            List<byte[]> lenListBuffer5 = new ArrayList<byte[]>();
            ArrayList<byte[]> lenListBuffer2 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer3 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer4 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer6 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer7 = new ArrayList<>();
            for (int i = 0; i < routName.length; i++) {
                int strLen = routName[i].length();
                if (strLen == 2) {
                    String firstLine = routName[i].substring(0, strLen);
                    // Index 2 gives 200 + 520 = 720, padded to "0720".
                    int pos = 200 + (260 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    // For index 2 the two-character field is PC128, so none of the three names can
                    // share a field number with another.
                    byte[] routePC31 = ToUTF8("{PC1" + i + "8;" + bufPos + ",0400,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC31 = ToUTF8("{RC1" + i + "8;" + firstLine + "|}").getBytes();
                    int position3 = 0;
                    routeBuffer2 = new byte[routePC31.length + routeRC31.length];
                    System.arraycopy(routePC31, 0, routeBuffer2, position3, routePC31.length);
                    position3 += routePC31.length;
                    System.arraycopy(routeRC31, 0, routeBuffer2, position3, routeRC31.length);
                    position3 += routeRC31.length;

                    if (lenListBuffer2.add(routeBuffer2)) {

                    }
                }

                if (strLen == 3) {
                    String firstLine = routName[i].substring(0, 2);
                    // "XYZ" at index 1 becomes "XY" as PC31 and "Z" as PC111, both with offset
                    // 0460.
                    String secLine = routName[i].substring(2, strLen);
                    int pos = 200 + (260 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC31 = ToUTF8("{PC3" + i + ";" + bufPos + ",0360,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC31 = ToUTF8("{RC3" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC32 = ToUTF8("{PC1" + i + "1;" + bufPos + ",0430,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC32 = ToUTF8("{RC1" + i + "1;" + secLine + "|}").getBytes();

                    int position3 = 0;
                    routeBuffer3 = new byte[routePC31.length + routePC32.length + routeRC31.length + routeRC32.length];
                    System.arraycopy(routePC31, 0, routeBuffer3, position3, routePC31.length);
                    position3 += routePC31.length;
                    System.arraycopy(routeRC31, 0, routeBuffer3, position3, routeRC31.length);
                    position3 += routeRC31.length;
                    System.arraycopy(routePC32, 0, routeBuffer3, position3, routePC32.length);
                    position3 += routePC32.length;
                    System.arraycopy(routeRC32, 0, routeBuffer3, position3, routeRC32.length);
                    position3 += routeRC32.length;

                    if (lenListBuffer3.add(routeBuffer3)) {

                    }
                }

                if (strLen == 4) {
                    int position4 = 0;
                    String firstLine = routName[i].substring(0, 2);
                    String secLine = routName[i].substring(2, strLen);
                    // A four-character name at index 2 sits at 0720 as fields PC42 and PC122. That
                    // keeps it clear of the PC44 and PC45 used by handlerthreeline.
                    int pos = 200 + (260 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC41 = ToUTF8("{PC4" + i + ";" + bufPos + ",0360,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC41 = ToUTF8("{RC4" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC42 = ToUTF8("{PC1" + i + "2;" + bufPos + ",0430,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC42 = ToUTF8("{RC1" + i + "2;" + secLine + "|}").getBytes();

                    routeBuffer4 = new byte[routePC41.length + routeRC41.length + routePC42.length + routeRC42.length];
                    System.arraycopy(routePC41, 0, routeBuffer4, position4, routePC41.length);
                    position4 += routePC41.length;
                    System.arraycopy(routeRC41, 0, routeBuffer4, position4, routeRC41.length);
                    position4 += routeRC41.length;
                    System.arraycopy(routePC42, 0, routeBuffer4, position4, routePC42.length);
                    position4 += routePC42.length;
                    System.arraycopy(routeRC42, 0, routeBuffer4, position4, routeRC42.length);
                    position4 += routeRC42.length;

                    if (lenListBuffer4.add(routeBuffer4)) {

                    }
                }

                if (strLen == 5) {
                    String firstLine = routName[i].substring(0, 3);
                    String secLine = routName[i].substring(3, strLen);
                    int pos = 200 + (260 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC51 = ToUTF8("{PC5" + i + ";" + bufPos + ",0360,20,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC51 = ToUTF8("{RC5" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC52 = ToUTF8("{PC1" + i + "3;" + bufPos + ",0430,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC52 = ToUTF8("{RC1" + i + "3;" + secLine + "|}").getBytes();

                    int position5 = 0;
                    routeBuffer5 = new byte[routePC51.length + routePC52.length + routeRC51.length + routeRC52.length];
                    System.arraycopy(routePC51, 0, routeBuffer5, position5, routePC51.length);
                    position5 += routePC51.length;
                    System.arraycopy(routePC52, 0, routeBuffer5, position5, routePC52.length);
                    position5 += routePC52.length;
                    System.arraycopy(routeRC51, 0, routeBuffer5, position5, routeRC51.length);
                    position5 += routeRC51.length;
                    System.arraycopy(routeRC52, 0, routeBuffer5, position5, routeRC52.length);
                    position5 += routeRC52.length;

                    if (lenListBuffer5.add(routeBuffer5)) {

                    }
                }

                if (strLen == 6) {
                    String firstLine = routName[i].substring(0, 2);
                    String secLine = routName[i].substring(2, 4);
                    String thirdLine = routName[i].substring(4, strLen);
                    int pos = 200 + (260 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC61 = ToUTF8("{PC6" + i + ";" + bufPos + ",0350,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC61 = ToUTF8("{RC6" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC62 = ToUTF8("{PC1" + i + "4;" + bufPos + ",0390,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC62 = ToUTF8("{RC1" + i + "4;" + secLine + "|}").getBytes();
                    byte[] routePC63 = ToUTF8("{PC1" + i + "5;" + bufPos + ",0430,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC63 = ToUTF8("{RC1" + i + "5;" + thirdLine + "|}").getBytes();

                    int position6 = 0;
                    routeBuffer6 = new byte[routePC61.length + routePC62.length + routeRC61.length + routeRC62.length + routePC63.length + routeRC63.length];
                    System.arraycopy(routePC61, 0, routeBuffer6, position6, routePC61.length);
                    position6 += routePC61.length;
                    System.arraycopy(routePC62, 0, routeBuffer6, position6, routePC62.length);
                    position6 += routePC62.length;
                    System.arraycopy(routeRC62, 0, routeBuffer6, position6, routeRC62.length);
                    position6 += routeRC62.length;
                    System.arraycopy(routeRC61, 0, routeBuffer6, position6, routeRC61.length);
                    position6 += routeRC61.length;
                    System.arraycopy(routePC63, 0, routeBuffer6, position6, routePC63.length);
                    position6 += routePC63.length;
                    System.arraycopy(routeRC63, 0, routeBuffer6, position6, routeRC63.length);
                    position6 += routeRC63.length;

                    if (lenListBuffer6.add(routeBuffer6)) {

                    }
                }

                if (strLen >= 7) {
                    String firstLine = routName[i].substring(0, 4);
                    String secLine = routName[i].substring(4, strLen);
                    int pos = 200 + (260 * i);
                    String bufPos = autoGenericCode(pos, 4);

                    byte[] routePC71 = ToUTF8("{PC7" + i + ";" + bufPos + ",0360,20,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC71 = ToUTF8("{RC7" + i + ";" + firstLine + "|}").getBytes();

                    byte[] routePC72 = ToUTF8("{PC1" + i + "6;" + bufPos + ",0420,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC72 = ToUTF8("{RC1" + i + "6;" + secLine + "|}").getBytes();
                    int position7 = 0;
                    routeBuffer7 = new byte[routePC71.length + routePC72.length + routeRC71.length + routeRC72.length];
                    System.arraycopy(routePC71, 0, routeBuffer7, position7, routePC71.length);
                    position7 += routePC71.length;
                    System.arraycopy(routePC72, 0, routeBuffer7, position7, routePC72.length);
                    position7 += routePC72.length;
                    System.arraycopy(routeRC72, 0, routeBuffer7, position7, routeRC72.length);
                    position7 += routeRC72.length;
                    System.arraycopy(routeRC71, 0, routeBuffer7, position7, routeRC71.length);
                    position7 += routeRC71.length;

                    if (lenListBuffer7.add(routeBuffer7)) {

                    }
                }
            }

            // The sum of all six group lists equals the total bytes copied below, so the buffer is
            // filled exactly.
            cmdBuffer = new byte[sumLengths(lenListBuffer3) + sumLengths(lenListBuffer4) +
                    sumLengths(lenListBuffer5) + sumLengths(lenListBuffer6) + sumLengths(lenListBuffer7) +
                    sumLengths(lenListBuffer2)];

            // Draining starts with the two-character group, so short names come first in the
            // stream whatever their index.
            for (byte[] bs : lenListBuffer2) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer3) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer4) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer5) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer6) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer7) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }
        } catch (Exception ex) {
        }
        // A swallowed exception leaves this null, and createPackCmd then returns null when it
        // reads the length.
        return cmdBuffer;
    }

    /**
     * Builds three dashes, fields 44 to 46, at 0340, 0540 and 0740. These lie between the four
     * name offsets 0200, 0400, 0600 and 0800 from handlerFourRouter.
     */
    private byte[] handlerfourline() {
        int pos = 0;
        byte[] Buffer = null;
        byte[] cmdPC44 = ToUTF8("{PC44;0340,0400,25,25,r,00,B;01,02|}").getBytes();
        byte[] cmdRC44 = ToUTF8("{RC44;-|}").getBytes();
        byte[] cmdPC45 = ToUTF8("{PC45;0540,0400,25,25,r,00,B;01,02|}").getBytes();
        byte[] cmdRC45 = ToUTF8("{RC45;-|}").getBytes();
        byte[] cmdPC46 = ToUTF8("{PC46;0740,0400,25,25,r,00,B;01,02|}").getBytes();
        byte[] cmdRC46 = ToUTF8("{RC46;-|}").getBytes();

        // Sized to the six dash commands; each dash's PC command is copied directly before its RC
        // command.
        Buffer = new byte[cmdPC44.length + cmdPC45.length + cmdPC46.length + cmdRC44.length + cmdRC45.length + cmdRC46.length];

        System.arraycopy(cmdPC44, 0, Buffer, pos, cmdPC44.length);
        pos += cmdPC44.length;
        System.arraycopy(cmdRC44, 0, Buffer, pos, cmdRC44.length);
        pos += cmdRC44.length;

        System.arraycopy(cmdPC45, 0, Buffer, pos, cmdPC45.length);
        pos += cmdPC45.length;
        System.arraycopy(cmdRC45, 0, Buffer, pos, cmdRC45.length);
        pos += cmdRC45.length;

        System.arraycopy(cmdPC46, 0, Buffer, pos, cmdPC46.length);
        pos += cmdPC46.length;
        System.arraycopy(cmdRC46, 0, Buffer, pos, cmdRC46.length);
        pos += cmdRC46.length;

        return Buffer;
    }

    /**
     * Lays out four route names with offsets 200 + 200*i, which gives 0200, 0400, 0600 and 0800.
     * The line splits per name length and the length-ordered grouping match the other router
     * handlers. The result is null if an exception occurs.
     */
    private byte[] handlerFourRouter(String[] routName) {
        byte[] cmdBuffer = null;
        int position = 0;
        try {
            byte[] routeBuffer2 = new byte[0];//两字码路由
            byte[] routeBuffer3 = new byte[0];//三字码路由
            byte[] routeBuffer4 = new byte[0];//四字码路由
            byte[] routeBuffer5 = new byte[0];//五字码路由
            byte[] routeBuffer6 = new byte[0];//六字码路由
            byte[] routeBuffer7 = new byte[0];//七字码路由
            ArrayList<byte[]> lenListBuffer2 = new ArrayList<>();
            List<byte[]> lenListBuffer5 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer3 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer4 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer6 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer7 = new ArrayList<>();
            for (int i = 0; i < routName.length; i++) {
                int strLen = routName[i].length();
                if (strLen == 2) {
                    String firstLine = routName[i].substring(0, strLen);
                    // Index 3 gives 200 + 600 = 800, the largest offset in this layout.
                    int pos = 200 + (200 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC31 = ToUTF8("{PC1" + i + "8;" + bufPos + ",0400,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC31 = ToUTF8("{RC1" + i + "8;" + firstLine + "|}").getBytes();
                    int position3 = 0;
                    routeBuffer2 = new byte[routePC31.length + routeRC31.length];
                    System.arraycopy(routePC31, 0, routeBuffer2, position3, routePC31.length);
                    position3 += routePC31.length;
                    System.arraycopy(routeRC31, 0, routeBuffer2, position3, routeRC31.length);
                    position3 += routeRC31.length;

                    if (lenListBuffer2.add(routeBuffer2)) {

                    }
                }

                if (strLen == 3) {
                    String firstLine = routName[i].substring(0, 2);
                    String secLine = routName[i].substring(2, strLen);
                    int pos = 200 + (200 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC31 = ToUTF8("{PC3" + i + ";" + bufPos + ",0360,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC31 = ToUTF8("{RC3" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC32 = ToUTF8("{PC1" + i + "1;" + bufPos + ",0430,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC32 = ToUTF8("{RC1" + i + "1;" + secLine + "|}").getBytes();

                    int position3 = 0;
                    routeBuffer3 = new byte[routePC31.length + routePC32.length + routeRC31.length + routeRC32.length];
                    System.arraycopy(routePC31, 0, routeBuffer3, position3, routePC31.length);
                    position3 += routePC31.length;
                    System.arraycopy(routeRC31, 0, routeBuffer3, position3, routeRC31.length);
                    position3 += routeRC31.length;
                    System.arraycopy(routePC32, 0, routeBuffer3, position3, routePC32.length);
                    position3 += routePC32.length;
                    System.arraycopy(routeRC32, 0, routeBuffer3, position3, routeRC32.length);
                    position3 += routeRC32.length;

                    if (lenListBuffer3.add(routeBuffer3)) {

                    }
                }

                if (strLen == 4) {
                    int position4 = 0;
                    String firstLine = routName[i].substring(0, 2);
                    // A four-character name at index 3 becomes fields PC43 and PC132 at offset
                    // 0800.
                    String secLine = routName[i].substring(2, strLen);
                    int pos = 200 + (200 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC41 = ToUTF8("{PC4" + i + ";" + bufPos + ",0360,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC41 = ToUTF8("{RC4" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC42 = ToUTF8("{PC1" + i + "2;" + bufPos + ",0430,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC42 = ToUTF8("{RC1" + i + "2;" + secLine + "|}").getBytes();

                    routeBuffer4 = new byte[routePC41.length + routeRC41.length + routePC42.length + routeRC42.length];
                    System.arraycopy(routePC41, 0, routeBuffer4, position4, routePC41.length);
                    position4 += routePC41.length;
                    System.arraycopy(routeRC41, 0, routeBuffer4, position4, routeRC41.length);
                    position4 += routeRC41.length;
                    System.arraycopy(routePC42, 0, routeBuffer4, position4, routePC42.length);
                    position4 += routePC42.length;
                    System.arraycopy(routeRC42, 0, routeBuffer4, position4, routeRC42.length);
                    position4 += routeRC42.length;

                    if (lenListBuffer4.add(routeBuffer4)) {

                    }
                }

                if (strLen == 5) {
                    String firstLine = routName[i].substring(0, 3);
                    String secLine = routName[i].substring(3, strLen);
                    int pos = 200 + (200 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC51 = ToUTF8("{PC5" + i + ";" + bufPos + ",0360,20,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC51 = ToUTF8("{RC5" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC52 = ToUTF8("{PC1" + i + "3;" + bufPos + ",0430,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC52 = ToUTF8("{RC1" + i + "3;" + secLine + "|}").getBytes();

                    int position5 = 0;
                    routeBuffer5 = new byte[routePC51.length + routePC52.length + routeRC51.length + routeRC52.length];
                    System.arraycopy(routePC51, 0, routeBuffer5, position5, routePC51.length);
                    position5 += routePC51.length;
                    System.arraycopy(routePC52, 0, routeBuffer5, position5, routePC52.length);
                    position5 += routePC52.length;
                    System.arraycopy(routeRC51, 0, routeBuffer5, position5, routeRC51.length);
                    position5 += routeRC51.length;
                    System.arraycopy(routeRC52, 0, routeBuffer5, position5, routeRC52.length);
                    position5 += routeRC52.length;

                    if (lenListBuffer5.add(routeBuffer5)) {

                    }
                }

                if (strLen == 6) {
                    String firstLine = routName[i].substring(0, 2);
                    String secLine = routName[i].substring(2, 4);
                    String thirdLine = routName[i].substring(4, strLen);
                    int pos = 200 + (200 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC61 = ToUTF8("{PC6" + i + ";" + bufPos + ",0350,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC61 = ToUTF8("{RC6" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC62 = ToUTF8("{PC1" + i + "4;" + bufPos + ",0390,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC62 = ToUTF8("{RC1" + i + "4;" + secLine + "|}").getBytes();
                    byte[] routePC63 = ToUTF8("{PC1" + i + "5;" + bufPos + ",0430,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC63 = ToUTF8("{RC1" + i + "5;" + thirdLine + "|}").getBytes();

                    int position6 = 0;
                    routeBuffer6 = new byte[routePC61.length + routePC62.length + routeRC61.length + routeRC62.length + routePC63.length + routeRC63.length];
                    System.arraycopy(routePC61, 0, routeBuffer6, position6, routePC61.length);
                    position6 += routePC61.length;
                    System.arraycopy(routePC62, 0, routeBuffer6, position6, routePC62.length);
                    position6 += routePC62.length;
                    System.arraycopy(routeRC62, 0, routeBuffer6, position6, routeRC62.length);
                    position6 += routeRC62.length;
                    System.arraycopy(routeRC61, 0, routeBuffer6, position6, routeRC61.length);
                    position6 += routeRC61.length;
                    System.arraycopy(routePC63, 0, routeBuffer6, position6, routePC63.length);
                    position6 += routePC63.length;
                    System.arraycopy(routeRC63, 0, routeBuffer6, position6, routeRC63.length);
                    position6 += routeRC63.length;

                    if (lenListBuffer6.add(routeBuffer6)) {

                    }
                }

                if (strLen >= 7) {
                    String firstLine = routName[i].substring(0, 4);
                    String secLine = routName[i].substring(4, strLen);
                    int pos = 200 + (200 * i);
                    String bufPos = autoGenericCode(pos, 4);

                    byte[] routePC71 = ToUTF8("{PC7" + i + ";" + bufPos + ",0360,20,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC71 = ToUTF8("{RC7" + i + ";" + firstLine + "|}").getBytes();

                    byte[] routePC72 = ToUTF8("{PC1" + i + "6;" + bufPos + ",0420,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC72 = ToUTF8("{RC1" + i + "6;" + secLine + "|}").getBytes();
                    int position7 = 0;
                    routeBuffer7 = new byte[routePC71.length + routePC72.length + routeRC71.length + routeRC72.length];
                    System.arraycopy(routePC71, 0, routeBuffer7, position7, routePC71.length);
                    position7 += routePC71.length;
                    System.arraycopy(routePC72, 0, routeBuffer7, position7, routePC72.length);
                    position7 += routePC72.length;
                    System.arraycopy(routeRC72, 0, routeBuffer7, position7, routeRC72.length);
                    position7 += routeRC72.length;
                    System.arraycopy(routeRC71, 0, routeBuffer7, position7, routeRC71.length);
                    position7 += routeRC71.length;

                    if (lenListBuffer7.add(routeBuffer7)) {

                    }
                }
            }

            // Allocated only after every name is processed, because the group sizes are known only
            // then.
            cmdBuffer = new byte[sumLengths(lenListBuffer3) + sumLengths(lenListBuffer4) +
                    sumLengths(lenListBuffer5) + sumLengths(lenListBuffer6) + sumLengths(lenListBuffer7) +
                    sumLengths(lenListBuffer2)];

            for (byte[] bs : lenListBuffer2) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer3) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer4) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer5) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer6) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer7) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }
        } catch (Exception ex) {
        }
        // The returned bytes are placed into createPackCmd's buffer right before the separators
        // from handlerfourline.
        return cmdBuffer;
    }

    /**
     * Builds four dashes numbered 55 to 58, at 0320, 0480, 0640 and 0800. These lie between the
     * five name offsets 0200, 0360, 0520, 0680 and 0840.
     */
    private byte[] handlerfiveline() {
        int pos = 0;
        byte[] Buffer = null;
        byte[] cmdPC55 = ToUTF8("{PC55;0320,0400,25,25,r,00,B;01,02|}").getBytes();
        byte[] cmdRC55 = ToUTF8("{RC55;-|}").getBytes();
        byte[] cmdPC56 = ToUTF8("{PC56;0480,0400,25,25,r,00,B;01,02|}").getBytes();
        byte[] cmdRC56 = ToUTF8("{RC56;-|}").getBytes();
        byte[] cmdPC57 = ToUTF8("{PC57;0640,0400,25,25,r,00,B;01,02|}").getBytes();
        byte[] cmdRC57 = ToUTF8("{RC57;-|}").getBytes();
        byte[] cmdPC58 = ToUTF8("{PC58;0800,0400,25,25,r,00,B;01,02|}").getBytes();
        byte[] cmdRC58 = ToUTF8("{RC58;-|}").getBytes();

        // Sized to the eight dash commands; the copies alternate PC and RC per dash.
        Buffer = new byte[cmdPC55.length + cmdPC56.length + cmdPC57.length + cmdPC58.length + cmdRC55.length + cmdRC56.length + cmdRC57.length + cmdRC58.length];

        System.arraycopy(cmdPC55, 0, Buffer, pos, cmdPC55.length);
        pos += cmdPC55.length;
        System.arraycopy(cmdRC55, 0, Buffer, pos, cmdRC55.length);
        pos += cmdRC55.length;

        System.arraycopy(cmdPC56, 0, Buffer, pos, cmdPC56.length);
        pos += cmdPC56.length;
        System.arraycopy(cmdRC56, 0, Buffer, pos, cmdRC56.length);
        pos += cmdRC56.length;

        System.arraycopy(cmdPC57, 0, Buffer, pos, cmdPC57.length);
        pos += cmdPC57.length;
        System.arraycopy(cmdRC57, 0, Buffer, pos, cmdRC57.length);
        pos += cmdRC57.length;

        System.arraycopy(cmdPC58, 0, Buffer, pos, cmdPC58.length);
        pos += cmdPC58.length;
        System.arraycopy(cmdRC58, 0, Buffer, pos, cmdRC58.length);
        pos += cmdRC58.length;

        return Buffer;
    }

    /**
     * Lays out five route names with offsets 200 + 160*i, which gives 0200 through 0840. The line
     * splits and grouping are the same as in the other router handlers. The result is null if an
     * exception occurs.
     */
    private byte[] handlerFiveRouter(String[] routName) {
        byte[] cmdBuffer = null;
        int position = 0;
        try {
            byte[] routeBuffer2 = new byte[0];//两字码路由
            byte[] routeBuffer3 = new byte[0];//三字码路由
            byte[] routeBuffer4 = new byte[0];//四字码路由
            byte[] routeBuffer5 = new byte[0];//五字码路由
            byte[] routeBuffer6 = new byte[0];//六字码路由
            byte[] routeBuffer7 = new byte[0];//七字码路由
            List<byte[]> lenListBuffer5 = new ArrayList<byte[]>();
            ArrayList<byte[]> lenListBuffer3 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer4 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer6 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer7 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer2 = new ArrayList<>();
            for (int i = 0; i < routName.length; i++) {
                int strLen = routName[i].length();
                if (strLen == 2) {
                    String firstLine = routName[i].substring(0, strLen);
                    // Index 4 gives 200 + 640 = 840, padded to "0840".
                    int pos = 200 + (160 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC31 = ToUTF8("{PC1" + i + "8;" + bufPos + ",0400,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC31 = ToUTF8("{RC1" + i + "8;" + firstLine + "|}").getBytes();
                    int position3 = 0;
                    routeBuffer2 = new byte[routePC31.length + routeRC31.length];
                    System.arraycopy(routePC31, 0, routeBuffer2, position3, routePC31.length);
                    position3 += routePC31.length;
                    System.arraycopy(routeRC31, 0, routeBuffer2, position3, routeRC31.length);
                    position3 += routeRC31.length;

                    if (lenListBuffer2.add(routeBuffer2)) {

                    }
                }

                if (strLen == 3) {
                    String firstLine = routName[i].substring(0, 2);
                    String secLine = routName[i].substring(2, strLen);
                    int pos = 200 + (160 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC31 = ToUTF8("{PC3" + i + ";" + bufPos + ",0360,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC31 = ToUTF8("{RC3" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC32 = ToUTF8("{PC1" + i + "1;" + bufPos + ",0430,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC32 = ToUTF8("{RC1" + i + "1;" + secLine + "|}").getBytes();

                    int position3 = 0;
                    routeBuffer3 = new byte[routePC31.length + routePC32.length + routeRC31.length + routeRC32.length];
                    System.arraycopy(routePC31, 0, routeBuffer3, position3, routePC31.length);
                    position3 += routePC31.length;
                    System.arraycopy(routeRC31, 0, routeBuffer3, position3, routeRC31.length);
                    position3 += routeRC31.length;
                    System.arraycopy(routePC32, 0, routeBuffer3, position3, routePC32.length);
                    position3 += routePC32.length;
                    System.arraycopy(routeRC32, 0, routeBuffer3, position3, routeRC32.length);
                    position3 += routeRC32.length;

                    if (lenListBuffer3.add(routeBuffer3)) {

                    }
                }

                if (strLen == 4) {
                    int position4 = 0;
                    String firstLine = routName[i].substring(0, 2);
                    String secLine = routName[i].substring(2, strLen);
                    int pos = 200 + (160 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC41 = ToUTF8("{PC4" + i + ";" + bufPos + ",0360,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC41 = ToUTF8("{RC4" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC42 = ToUTF8("{PC1" + i + "2;" + bufPos + ",0430,25,25,r,00,B;01,02|}").getBytes();
                    byte[] routeRC42 = ToUTF8("{RC1" + i + "2;" + secLine + "|}").getBytes();

                    routeBuffer4 = new byte[routePC41.length + routeRC41.length + routePC42.length + routeRC42.length];
                    System.arraycopy(routePC41, 0, routeBuffer4, position4, routePC41.length);
                    position4 += routePC41.length;
                    System.arraycopy(routeRC41, 0, routeBuffer4, position4, routeRC41.length);
                    position4 += routeRC41.length;
                    System.arraycopy(routePC42, 0, routeBuffer4, position4, routePC42.length);
                    position4 += routePC42.length;
                    System.arraycopy(routeRC42, 0, routeBuffer4, position4, routeRC42.length);
                    position4 += routeRC42.length;

                    if (lenListBuffer4.add(routeBuffer4)) {

                    }
                }

                if (strLen == 5) {
                    String firstLine = routName[i].substring(0, 3);
                    // A five-character name at index 4 becomes "ABC" as PC54 and "DE" as PC143,
                    // both at 0840. PC54 stays below the 55 to 58 used by handlerfiveline.
                    String secLine = routName[i].substring(3, strLen);
                    int pos = 200 + (160 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC51 = ToUTF8("{PC5" + i + ";" + bufPos + ",0360,20,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC51 = ToUTF8("{RC5" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC52 = ToUTF8("{PC1" + i + "3;" + bufPos + ",0430,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC52 = ToUTF8("{RC1" + i + "3;" + secLine + "|}").getBytes();

                    int position5 = 0;
                    routeBuffer5 = new byte[routePC51.length + routePC52.length + routeRC51.length + routeRC52.length];
                    System.arraycopy(routePC51, 0, routeBuffer5, position5, routePC51.length);
                    position5 += routePC51.length;
                    System.arraycopy(routePC52, 0, routeBuffer5, position5, routePC52.length);
                    position5 += routePC52.length;
                    System.arraycopy(routeRC51, 0, routeBuffer5, position5, routeRC51.length);
                    position5 += routeRC51.length;
                    System.arraycopy(routeRC52, 0, routeBuffer5, position5, routeRC52.length);
                    position5 += routeRC52.length;

                    if (lenListBuffer5.add(routeBuffer5)) {

                    }
                }

                if (strLen == 6) {
                    String firstLine = routName[i].substring(0, 2);
                    String secLine = routName[i].substring(2, 4);
                    String thirdLine = routName[i].substring(4, strLen);
                    int pos = 200 + (160 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC61 = ToUTF8("{PC6" + i + ";" + bufPos + ",0350,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC61 = ToUTF8("{RC6" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC62 = ToUTF8("{PC1" + i + "4;" + bufPos + ",0390,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC62 = ToUTF8("{RC1" + i + "4;" + secLine + "|}").getBytes();
                    byte[] routePC63 = ToUTF8("{PC1" + i + "5;" + bufPos + ",0430,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC63 = ToUTF8("{RC1" + i + "5;" + thirdLine + "|}").getBytes();

                    int position6 = 0;
                    routeBuffer6 = new byte[routePC61.length + routePC62.length + routeRC61.length + routeRC62.length + routePC63.length + routeRC63.length];
                    System.arraycopy(routePC61, 0, routeBuffer6, position6, routePC61.length);
                    position6 += routePC61.length;
                    System.arraycopy(routePC62, 0, routeBuffer6, position6, routePC62.length);
                    position6 += routePC62.length;
                    System.arraycopy(routeRC62, 0, routeBuffer6, position6, routeRC62.length);
                    position6 += routeRC62.length;
                    System.arraycopy(routeRC61, 0, routeBuffer6, position6, routeRC61.length);
                    position6 += routeRC61.length;
                    System.arraycopy(routePC63, 0, routeBuffer6, position6, routePC63.length);
                    position6 += routePC63.length;
                    System.arraycopy(routeRC63, 0, routeBuffer6, position6, routeRC63.length);
                    position6 += routeRC63.length;

                    if (lenListBuffer6.add(routeBuffer6)) {

                    }
                }

                if (strLen >= 7) {
                    String firstLine = routName[i].substring(0, 4);
                    String secLine = routName[i].substring(4, strLen);
                    int pos = 200 + (160 * i);
                    String bufPos = autoGenericCode(pos, 4);

                    byte[] routePC71 = ToUTF8("{PC7" + i + ";" + bufPos + ",0360,20,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC71 = ToUTF8("{RC7" + i + ";" + firstLine + "|}").getBytes();

                    byte[] routePC72 = ToUTF8("{PC1" + i + "6;" + bufPos + ",0420,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC72 = ToUTF8("{RC1" + i + "6;" + secLine + "|}").getBytes();
                    int position7 = 0;
                    routeBuffer7 = new byte[routePC71.length + routePC72.length + routeRC71.length + routeRC72.length];
                    System.arraycopy(routePC71, 0, routeBuffer7, position7, routePC71.length);
                    position7 += routePC71.length;
                    System.arraycopy(routePC72, 0, routeBuffer7, position7, routePC72.length);
                    position7 += routePC72.length;
                    System.arraycopy(routeRC72, 0, routeBuffer7, position7, routeRC72.length);
                    position7 += routeRC72.length;
                    System.arraycopy(routeRC71, 0, routeBuffer7, position7, routeRC71.length);
                    position7 += routeRC71.length;

                    if (lenListBuffer7.add(routeBuffer7)) {

                    }
                }
            }

            // Size is the total of the six length groups, so names of length 0 or 1 add nothing.
            cmdBuffer = new byte[sumLengths(lenListBuffer3) + sumLengths(lenListBuffer4) +
                    sumLengths(lenListBuffer5) + sumLengths(lenListBuffer6) + sumLengths(lenListBuffer7) +
                    sumLengths(lenListBuffer2)];

            for (byte[] bs : lenListBuffer2) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer3) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer4) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer5) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer6) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer7) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }
        } catch (Exception ex) {
        }
        // Null only when an exception was swallowed before the allocation; otherwise the
        // concatenated groups.
        return cmdBuffer;
    }

    /**
     * Builds five dashes numbered 55 to 59 with smaller values 15,15, at 0300, 0430, 0570, 0690
     * and 0820. These lie between the six name offsets 0200 through 0850.
     */
    private byte[] handlerSixline() {
        int pos = 0;
        byte[] Buffer = null;
        byte[] cmdPC55 = ToUTF8("{PC55;0300,0400,15,15,r,00,B;01,02|}").getBytes();
        byte[] cmdRC55 = ToUTF8("{RC55;-|}").getBytes();
        byte[] cmdPC56 = ToUTF8("{PC56;0430,0400,15,15,r,00,B;01,02|}").getBytes();
        byte[] cmdRC56 = ToUTF8("{RC56;-|}").getBytes();
        byte[] cmdPC57 = ToUTF8("{PC57;0570,0400,15,15,r,00,B;01,02|}").getBytes();
        byte[] cmdRC57 = ToUTF8("{RC57;-|}").getBytes();
        byte[] cmdPC58 = ToUTF8("{PC58;0690,0400,15,15,r,00,B;01,02|}").getBytes();
        byte[] cmdRC58 = ToUTF8("{RC58;-|}").getBytes();
        byte[] cmdPC59 = ToUTF8("{PC59;0820,0400,15,15,r,00,B;01,02|}").getBytes();
        byte[] cmdRC59 = ToUTF8("{RC59;-|}").getBytes();

        // Sized to all ten dash commands; the copies alternate PC and RC per dash.
        Buffer = new byte[cmdPC55.length + cmdPC56.length + cmdPC57.length + cmdPC58.length + cmdRC55.length + cmdRC56.length + cmdRC57.length + cmdRC58.length + cmdPC59.length + cmdRC59.length];

        System.arraycopy(cmdPC55, 0, Buffer, pos, cmdPC55.length);
        pos += cmdPC55.length;
        System.arraycopy(cmdRC55, 0, Buffer, pos, cmdRC55.length);
        pos += cmdRC55.length;

        System.arraycopy(cmdPC56, 0, Buffer, pos, cmdPC56.length);
        pos += cmdPC56.length;
        System.arraycopy(cmdRC56, 0, Buffer, pos, cmdRC56.length);
        pos += cmdRC56.length;

        System.arraycopy(cmdPC57, 0, Buffer, pos, cmdPC57.length);
        pos += cmdPC57.length;
        System.arraycopy(cmdRC57, 0, Buffer, pos, cmdRC57.length);
        pos += cmdRC57.length;

        System.arraycopy(cmdPC58, 0, Buffer, pos, cmdPC58.length);
        pos += cmdPC58.length;
        System.arraycopy(cmdRC58, 0, Buffer, pos, cmdRC58.length);
        pos += cmdRC58.length;

        System.arraycopy(cmdPC59, 0, Buffer, pos, cmdPC59.length);
        pos += cmdPC59.length;
        System.arraycopy(cmdRC59, 0, Buffer, pos, cmdRC59.length);
        pos += cmdRC59.length;

        return Buffer;
    }

    /**
     * Lays out six route names with offsets 200 + 130*i, which gives 0200, 0330, 0460, 0590, 0720
     * and 0850. It mostly uses size values 20,20 where the other handlers use 25,25. The result is
     * grouped by name length and is null if an exception occurs.
     */
    private byte[] handlerSixRouter(String[] routName) {
        byte[] cmdBuffer = null;
        int position = 0;
        try {
            byte[] routeBuffer2 = new byte[0];//两字码路由
            byte[] routeBuffer3 = new byte[0];//三字码路由
            byte[] routeBuffer4 = new byte[0];//四字码路由
            byte[] routeBuffer5 = new byte[0];//五字码路由
            byte[] routeBuffer6 = new byte[0];//六字码路由
            byte[] routeBuffer7 = new byte[0];//七字码路由
            List<byte[]> lenListBuffer5 = new ArrayList<byte[]>();
            ArrayList<byte[]> lenListBuffer2 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer3 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer4 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer6 = new ArrayList<>();
            ArrayList<byte[]> lenListBuffer7 = new ArrayList<>();
            for (int i = 0; i < routName.length; i++) {
                int strLen = routName[i].length();
                if (strLen == 2) {
                    String firstLine = routName[i].substring(0, strLen);
                    // Index 5 gives 200 + 650 = 850, the largest offset any handler computes.
                    int pos = 200 + (130 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC31 = ToUTF8("{PC1" + i + "8;" + bufPos + ",0400,20,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC31 = ToUTF8("{RC1" + i + "8;" + firstLine + "|}").getBytes();
                    int position3 = 0;
                    routeBuffer2 = new byte[routePC31.length + routeRC31.length];
                    System.arraycopy(routePC31, 0, routeBuffer2, position3, routePC31.length);
                    position3 += routePC31.length;
                    System.arraycopy(routeRC31, 0, routeBuffer2, position3, routeRC31.length);
                    position3 += routeRC31.length;

                    if (lenListBuffer2.add(routeBuffer2)) {

                    }
                }

                if (strLen == 3) {
                    String firstLine = routName[i].substring(0, 2);
                    String secLine = routName[i].substring(2, strLen);
                    int pos = 200 + (130 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC31 = ToUTF8("{PC3" + i + ";" + bufPos + ",0360,20,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC31 = ToUTF8("{RC3" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC32 = ToUTF8("{PC1" + i + "1;" + bufPos + ",0430,20,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC32 = ToUTF8("{RC1" + i + "1;" + secLine + "|}").getBytes();

                    int position3 = 0;
                    routeBuffer3 = new byte[routePC31.length + routePC32.length + routeRC31.length + routeRC32.length];
                    System.arraycopy(routePC31, 0, routeBuffer3, position3, routePC31.length);
                    position3 += routePC31.length;
                    System.arraycopy(routeRC31, 0, routeBuffer3, position3, routeRC31.length);
                    position3 += routeRC31.length;
                    System.arraycopy(routePC32, 0, routeBuffer3, position3, routePC32.length);
                    position3 += routePC32.length;
                    System.arraycopy(routeRC32, 0, routeBuffer3, position3, routeRC32.length);
                    position3 += routeRC32.length;

                    if (lenListBuffer3.add(routeBuffer3)) {

                    }
                }

                if (strLen == 4) {
                    int position4 = 0;
                    String firstLine = routName[i].substring(0, 2);
                    String secLine = routName[i].substring(2, strLen);
                    int pos = 200 + (130 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC41 = ToUTF8("{PC4" + i + ";" + bufPos + ",0360,20,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC41 = ToUTF8("{RC4" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC42 = ToUTF8("{PC1" + i + "2;" + bufPos + ",0430,20,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC42 = ToUTF8("{RC1" + i + "2;" + secLine + "|}").getBytes();

                    routeBuffer4 = new byte[routePC41.length + routeRC41.length + routePC42.length + routeRC42.length];
                    System.arraycopy(routePC41, 0, routeBuffer4, position4, routePC41.length);
                    position4 += routePC41.length;
                    System.arraycopy(routeRC41, 0, routeBuffer4, position4, routeRC41.length);
                    position4 += routeRC41.length;
                    System.arraycopy(routePC42, 0, routeBuffer4, position4, routePC42.length);
                    position4 += routePC42.length;
                    System.arraycopy(routeRC42, 0, routeBuffer4, position4, routeRC42.length);
                    position4 += routeRC42.length;

                    if (lenListBuffer4.add(routeBuffer4)) {

                    }
                }

                if (strLen == 5) {
                    String firstLine = routName[i].substring(0, 3);
                    String secLine = routName[i].substring(3, strLen);
                    int pos = 200 + (130 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    // The first line numbers from 8 here instead of 5. A five-character name at
                    // index 5 therefore yields PC85 rather than PC55, a number handlerSixline also
                    // emits.
                    byte[] routePC51 = ToUTF8("{PC8" + i + ";" + bufPos + ",0360,20,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC51 = ToUTF8("{RC8" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC52 = ToUTF8("{PC1" + i + "3;" + bufPos + ",0430,20,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC52 = ToUTF8("{RC1" + i + "3;" + secLine + "|}").getBytes();

                    int position5 = 0;
                    routeBuffer5 = new byte[routePC51.length + routePC52.length + routeRC51.length + routeRC52.length];
                    System.arraycopy(routePC51, 0, routeBuffer5, position5, routePC51.length);
                    position5 += routePC51.length;
                    System.arraycopy(routePC52, 0, routeBuffer5, position5, routePC52.length);
                    position5 += routePC52.length;
                    System.arraycopy(routeRC51, 0, routeBuffer5, position5, routeRC51.length);
                    position5 += routeRC51.length;
                    System.arraycopy(routeRC52, 0, routeBuffer5, position5, routeRC52.length);
                    position5 += routeRC52.length;

                    if (lenListBuffer5.add(routeBuffer5)) {

                    }
                }

                if (strLen == 6) {
                    String firstLine = routName[i].substring(0, 2);
                    String secLine = routName[i].substring(2, 4);
                    String thirdLine = routName[i].substring(4, strLen);
                    int pos = 200 + (130 * i);
                    String bufPos = autoGenericCode(pos, 4);
                    byte[] routePC61 = ToUTF8("{PC6" + i + ";" + bufPos + ",0350,20,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC61 = ToUTF8("{RC6" + i + ";" + firstLine + "|}").getBytes();
                    byte[] routePC62 = ToUTF8("{PC1" + i + "4;" + bufPos + ",0390,20,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC62 = ToUTF8("{RC1" + i + "4;" + secLine + "|}").getBytes();
                    // Only this third line keeps 25,20, while the two lines above use 20,20.
                    byte[] routePC63 = ToUTF8("{PC1" + i + "5;" + bufPos + ",0430,25,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC63 = ToUTF8("{RC1" + i + "5;" + thirdLine + "|}").getBytes();

                    int position6 = 0;
                    routeBuffer6 = new byte[routePC61.length + routePC62.length + routeRC61.length + routeRC62.length + routePC63.length + routeRC63.length];
                    System.arraycopy(routePC61, 0, routeBuffer6, position6, routePC61.length);
                    position6 += routePC61.length;
                    System.arraycopy(routePC62, 0, routeBuffer6, position6, routePC62.length);
                    position6 += routePC62.length;
                    System.arraycopy(routeRC62, 0, routeBuffer6, position6, routeRC62.length);
                    position6 += routeRC62.length;
                    System.arraycopy(routeRC61, 0, routeBuffer6, position6, routeRC61.length);
                    position6 += routeRC61.length;
                    System.arraycopy(routePC63, 0, routeBuffer6, position6, routePC63.length);
                    position6 += routePC63.length;
                    System.arraycopy(routeRC63, 0, routeBuffer6, position6, routeRC63.length);
                    position6 += routeRC63.length;

                    if (lenListBuffer6.add(routeBuffer6)) {

                    }
                }

                if (strLen >= 7) {
                    String firstLine = routName[i].substring(0, 4);
                    String secLine = routName[i].substring(4, strLen);
                    int pos = 200 + (130 * i);
                    String bufPos = autoGenericCode(pos, 4);

                    // Names of seven or more characters use 15,20 here, smaller than the 20,20 of
                    // the other router handlers.
                    byte[] routePC71 = ToUTF8("{PC7" + i + ";" + bufPos + ",0360,15,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC71 = ToUTF8("{RC7" + i + ";" + firstLine + "|}").getBytes();

                    byte[] routePC72 = ToUTF8("{PC1" + i + "6;" + bufPos + ",0420,15,20,r,00,B;01,02|}").getBytes();
                    byte[] routeRC72 = ToUTF8("{RC1" + i + "6;" + secLine + "|}").getBytes();
                    int position7 = 0;
                    routeBuffer7 = new byte[routePC71.length + routePC72.length + routeRC71.length + routeRC72.length];
                    System.arraycopy(routePC71, 0, routeBuffer7, position7, routePC71.length);
                    position7 += routePC71.length;
                    System.arraycopy(routePC72, 0, routeBuffer7, position7, routePC72.length);
                    position7 += routePC72.length;
                    System.arraycopy(routeRC72, 0, routeBuffer7, position7, routeRC72.length);
                    position7 += routeRC72.length;
                    System.arraycopy(routeRC71, 0, routeBuffer7, position7, routeRC71.length);
                    position7 += routeRC71.length;

                    if (lenListBuffer7.add(routeBuffer7)) {

                    }
                }
            }

            // The allocation covers all six groups; each loop below advances position by exactly
            // the bytes it copies.
            cmdBuffer = new byte[sumLengths(lenListBuffer3) + sumLengths(lenListBuffer4) +
                    sumLengths(lenListBuffer5) + sumLengths(lenListBuffer6) + sumLengths(lenListBuffer7) +
                    sumLengths(lenListBuffer2)];

            for (byte[] bs : lenListBuffer2) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer3) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer4) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer5) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer6) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }

            for (byte[] bs : lenListBuffer7) {
                System.arraycopy(bs, 0, cmdBuffer, position, bs.length);
                position += bs.length;
            }
        } catch (Exception ex) {
        }
        // createPackCmd places this result just before handlerSixline's five dashes.
        return cmdBuffer;
    }
}
