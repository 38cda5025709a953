/*
 * Gathers string helpers for an Android text view: digit-by-digit number parsing and base
 * conversion, a reversible table-based character cipher for free text, e-mail addresses and
 * personal names, decimal rounding to strings, screen orientation lookup and clickable HTML links.
 * Tankette encodes by adding to each character's table index the index of a key character further
 * along the string. That key wraps around to the start of the string and, after the wrap, is read
 * from output already encoded. FromTankette walks the same string from its end and subtracts those
 * keys back out. getCypheredName and getDecypheredName lower capitals, run the cipher with the
 * table chosen by getAlphabetForName, and then restore the capitals; for Russian text they keep
 * the ending cut by NamePrevCorrection out of the cipher. The cipher tables are instance fields
 * that these methods read without changing, and the static helpers use no instance state.
 */
package com.altalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Все ф-ния для взаимодействия с String
 */

public class MyStr extends EditText {

    //Выбор таблицы Шифровника
    protected static final int iEng = 0; //английский
    protected static final int iRus = 1; //русский
    protected static final int iTel = 2; //телефон
    protected static final int iEmail = 3; //email
    protected static final int iEng_name = 4; //имена на английском
    protected static final int iRus_name = 5; //имена на русском
    protected static final int iEng_vow = 6; //английские гласыне
    protected static final int iRus_vow = 7; //русские гласные
    protected static final int iEng_cons = 8; //английские согласные
    protected static final int iRus_cons = 9; //русские согласные

    /**
     * Each table numbers its characters by position, and the cipher adds and subtracts those
     * positions modulo the table length. Editing or reordering a table therefore changes every
     * cipher result, and text can only be decoded with the table it was encoded with.
     */
    protected String strAlphabet_eng = " ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz.,:;?!'`@#$%^&*()[]{}-+=0123456789/|";
    protected String strAlphabet_rus = " АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЬЫЪЭЮЯабвгдежзийклмнопрстуфхцчшщьыъэюя.,:;?!'`@#$%^&*()[]{}-+=0123456789/|";
    /**
     * iTel and iEmail use these tables; Tankette and FromTankette append the Russian lowercase
     * letters to the email table when the text contains any of them.
     */
    protected String strAlphabet_tel = "0123456789";
    protected String strAlphabet_email = " ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * The name tables hold lowercase letters only, so callers lower capitals first; spaces,
     * hyphens and other characters outside a table pass through the cipher unchanged.
     */
    protected String strAlphabet_eng_name = "abcdefghijklmnopqrstuvwxyz";
    protected String strAlphabet_rus_name = "абвгдежзийклмнопрстуфхцчшщьыъэюя";

    /**
     * Besides serving as cipher tables, the first character of the English and Russian vowel
     * strings is the flex boundary in the name methods: any character below it counts as a
     * capital.
     */
    protected String strAlphabet_eng_vow = "aeuio";
    protected String strAlphabet_eng_cons = "bcdfghjklmnpqrstvwxyz";

    // первый символ - латинская 'a'
    protected String strAlphabet_rus_vow = "a\u0443\u0435\u044b\u043e\u044d\u044f\u0438\u044e";
    protected String strAlphabet_rus_cons = "бвгджзйклмнпрстфхцчшщьыъ";

    public MyStr(Context context) { super(context); }


    //******************************************************************************************************

    //NUMS---------------------------------------------------

    public float StringToFloat (String str) throws NumberFormatException
    {
        // Parses by hand, digit by digit from the right. order starts at 10 to the minus number of
        // digits after the separator and grows tenfold after each digit. For "12.5", order starts
        // at 0.1, and the sum goes 0.5, then 2.5, then 12.5. A '-' anywhere negates the sum built
        // so far, any other character returns -1, and an empty string gives 0.
        float finFloat=0;
        double order=1;

        // When both separators appear, the position of the first '.' sets the scale.
        if (str.contains(".") || str.contains(",")) {
            double point;
            point = str.contains(".") ? str.length() - str.indexOf(".") - 1 : str.length() - str.indexOf(",") - 1;
            if (0 <= point)
                order = order / Math.pow(10, point);
        }

        for (int i=str.length()-1; i>=0; i--) {
            switch (str.charAt(i)) {
                case '1': finFloat += order * 1; break;
                case '2': finFloat += order * 2; break;
                case '3': finFloat += order * 3; break;
                case '4': finFloat += order * 4; break;
                case '5': finFloat += order * 5; break;
                case '6': finFloat += order * 6; break;
                case '7': finFloat += order * 7; break;
                case '8': finFloat += order * 8; break;
                case '9': finFloat += order * 9; break;

                case '.': break;
                case ',': break;
                case '0': break;
                case '-': finFloat = -finFloat; break;
                default: return -1;
            }
            // Separators use up no decimal place, so order grows only after digits and '-'.
            if (!('.' == str.charAt(i)) && !(',' == str.charAt(i)))
                order = order * 10;
        }

        return finFloat;
    }


    public int StringToInt (String str) throws NumberFormatException
    {
        // Uses the same right-to-left digit sum as StringToFloat, but for unsigned integers. Any
        // non-digit, including a sign, returns -1, so -1 doubles as the error value;
        // StringToBinary and StringToHexadecimal then format it as all-ones bits. An empty string
        // gives 0, and large inputs overflow int and wrap without an error.
        int finInt=0;
        int order=1;

        for (int i=str.length()-1; i>=0; i--) {
            switch (str.charAt(i)) {
                case '1': finInt += order * 1; break;
                case '2': finInt += order * 2; break;
                case '3': finInt += order * 3; break;
                case '4': finInt += order * 4; break;
                case '5': finInt += order * 5; break;
                case '6': finInt += order * 6; break;
                case '7': finInt += order * 7; break;
                case '8': finInt += order * 8; break;
                case '9': finInt += order * 9; break;

                case '0': break;

                default: return -1;
            }
            order = order * 10;
        }

        return finInt;
    }

    //COUNT_SYSTEMS---------------------------------------------------

    //BINARY
    public String StringToBinary (String str) throws NumberFormatException { return Integer.toBinaryString(StringToInt(str)); }   //десятичный -> двоичный

    public int StringFromBinaryToInt (String str) throws NumberFormatException {    //двоичный -> десятичный
        // Unlike StringToInt, failures return 0: an empty string, or any string that
        // Integer.parseInt rejects in base 2, such as one with other digits or a value too large
        // for int.
        if (0 < str.length()) {
            //removing leading zeros (one digit is always kept)
            while ('0' == str.charAt(0) && 1 < str.length())
                str = str.substring(1); //substring - выводит все, начиная с символа 1

            int finInt=0;
            try {finInt = Integer.parseInt(str,2);}
            catch (NumberFormatException nfe) {return 0;}
            return finInt;
        }
        else return 0;
    }


    //HEX
    public String StringToHexadecimal (String str) throws NumberFormatException { //десятичный -> 16-ный
        return Integer.toHexString(StringToInt(str));
    }

    public int StringFromHexadecimalToInt (String str) throws NumberFormatException { //16-ный -> десятичный
        // Leading zeros are all stripped, so "000" empties out, skips the loop and returns 0,
        // while a non-hex character returns -1.
        if (0 < str.length()) {
            //removing leading zeros
            while (0 < str.length() && '0' == str.charAt(0))
                str = str.substring(1); //substring - выводит все, начиная с символа 1

            // Consumes the string from the left, adding each digit times 16 to the power of the
            // number of characters after it; "1A" gives 1*16 + 10*1 = 26.
            int finInt=0;
            while (0 < str.length()) {
                switch (str.charAt(0)) {
                    case 'A':
                    // Math.pow returns a double, and the compound += casts the sum back to int, so
                    // results past the int range are clamped to its limits instead of wrapping.
                    case 'a': finInt += 10 * Math.pow(16, str.length() - 1); break;
                    case 'B':
                    case 'b': finInt += 11 * Math.pow(16, str.length() - 1); break;
                    case 'C':
                    case 'c': finInt += 12 * Math.pow(16, str.length() - 1); break;
                    case 'D':
                    case 'd': finInt += 13 * Math.pow(16, str.length() - 1); break;
                    case 'E':
                    case 'e': finInt += 14 * Math.pow(16, str.length() - 1); break;
                    case 'F':
                    case 'f': finInt += 15 * Math.pow(16, str.length() - 1); break;

                    default:
                        if (-1 == StringToInt("" + str.charAt(0))) return -1; //not a hex digit
                        // StringToInt of a one-character string gives its digit value, so 0-9 get
                        // the same power-of-16 weighting as the letters.
                        finInt += StringToInt("" + str.charAt(0)) * Math.pow(16, str.length() - 1);
                }
                // Dropping the first character shortens str, which lowers the power used for the
                // next digit.
                str = str.substring(1);
            }
            return finInt;
        }
        else return 0;
    }


    //TANKETTE---------------------------------------------------

    public String Tankette (String str, int iLang) {

        // Short input is padded with spaces to three characters before ciphering, so the result
        // can be longer than the input; getCypheredName reads back only the original length.
        String strTarget = "";
        while (3 > str.length()) str = str + " "; //добавка в конце до длинны трех -чтоб не выйти за границы

        //Выбираем таблицу для работы (Шифровник)
        String table;
        String strFlexion = "";
        // iLang picks the table, and unknown values fall back to the English table.
        switch (iLang) {
            case iEng: table = strAlphabet_eng; break;
            case iRus: table = strAlphabet_rus; break;
            case iTel: table = strAlphabet_tel; break;
            // For e-mail, the part from the last '@' onward is kept as strFlexion and appended
            // unchanged, so only the part before it is ciphered. The Russian letters are added
            // when getAlphabetForName finds one anywhere in the whole address.
            case iEmail: table = strAlphabet_email;
                    int iAleph = getAlphabetForName(str);
                    if (iEng_name!=iAleph) table+=strAlphabet_rus_name;
                    if (str.contains("@")) {
                            strFlexion = str.substring(str.lastIndexOf("@"));
                            str = str.substring(0, (str.lastIndexOf("@")));
                    } break;
            case iEng_name: table = strAlphabet_eng_name; break;
            case iRus_name: table = strAlphabet_rus_name; break;
            case iEng_vow: table = strAlphabet_eng_vow; break;
            case iRus_vow: table = strAlphabet_rus_vow; break;
            case iEng_cons: table = strAlphabet_eng_cons; break;
            case iRus_cons: table = strAlphabet_rus_cons; break;
            default: table = strAlphabet_eng; break;
        }


        // iright points at the key for position i. For "abc" with the English name table the key
        // positions are 2, 0 and 1: 'a' plus 'c' gives 'c', 'b' plus the already encoded 'c' gives
        // 'd', and 'c' plus the encoded 'd' gives 'f', so the result is "cdf".
        int iright=0;
        int iLength = str.length();
        for (int i=0; i<iLength; i++) {
            // Characters outside the table are copied as they are and take no part in the
            // shifting.
            while (i<iLength && table.indexOf(str.charAt(i))<0) { //поиск символа, содержащегося в таблице
                strTarget += str.charAt(i);
                i++;
            }
            if (i<iLength && table.indexOf(str.charAt(i))>=0) //если не вышли за границы строки
            {
                int ipos = i + 1; //индекс символа, следующего за текущим
                while (ipos<iLength && table.indexOf(str.charAt(ipos))<0) //пока не попали на символ из алфавита или не вышли за границы строки
                    ipos++;                                              //поиск следующего

                // A later table character exists, so the key is the position right after it,
                // wrapping to 0 past the end; the search below then moves it onto a table
                // character.
                if (ipos < iLength && table.indexOf(str.charAt(ipos)) >= 0) {  //если не вышли за границы строки
                    iright = ipos + 1;      //символ после следующего найденного
                    if (iright >= iLength) iright = 0;
                }
                else {
                    // No table character follows i, so the key simply steps one past the previous
                    // key.
                    if (iright > ipos) { //если мы уже хоть раз проходили этот момент
                        iright = 0;
                    } else iright++;
                }

                // Moves the key forward to a table character, wrapping from the end of the string
                // back to 0.
                while (iright < iLength && table.indexOf(str.charAt(iright))<0) { //поиск символа из нашего набора
                    iright++;
                    if (iright>=iLength) iright = 0;
                };


                //для нашего символа из таблицы найдем позицию его
                //прибавим к позиции нашего символа позицию символа iright из таблицы
                //Но если i>iright -то мы берем символ из Target вместо исходного

                int delta;
                // Before the wrap the key is a plain character ahead of i; after it, the key is
                // the encoded output at that position. The index is the same because each input
                // position adds exactly one output character.
                if (i<=iright)
                    delta = (table.indexOf(str.charAt(i))|0)+(table.indexOf(str.charAt(iright))|0);
                else
                    delta = (table.indexOf(str.charAt(i))|0)+(table.indexOf(strTarget.charAt(iright))|0);

                // Reduces the summed index into the table, which is addition modulo the table
                // length; with the 26-letter table, 'y' plus 'c' = 24 + 2 = 26 wraps to 0, which
                // is 'a'.
                while (delta >= table.length())
                    delta -= table.length();

                strTarget += table.charAt(delta);
            }
            else return strTarget+strFlexion;
        }   //синхрон пробегаем по двум массивам, суммируя номера найденных символов и приписывая к Target

        return strTarget+strFlexion;
    }



    //UNTANKETTE-----------------------------------------------------------

    public String FromTankette (String str, int iLang) {

        String strTarget = "";

        String table;
        String strFlexion = "";
        switch (iLang) {
            case iEng: table = strAlphabet_eng; break;
            case iRus: table = strAlphabet_rus; break;
            case iTel: table = strAlphabet_tel; break;
            // Picks the table and splits off the '@' part exactly as Tankette does, but
            // getAlphabetForName here looks at the ciphered text.
            case iEmail: table = strAlphabet_email;
                    int iAleph = getAlphabetForName(str);
                    if (iEng_name!=iAleph) table+=strAlphabet_rus_name;
                    if (str.contains("@")) {
                            strFlexion = str.substring(str.lastIndexOf("@"));
                            str = str.substring(0, (str.lastIndexOf("@")));
                    } break;
            case iEng_name: table = strAlphabet_eng_name; break;
            case iRus_name: table = strAlphabet_rus_name; break;
            case iEng_vow: table = strAlphabet_eng_vow; break;
            case iRus_vow: table = strAlphabet_rus_vow; break;
            case iEng_cons: table = strAlphabet_eng_cons; break;
            case iRus_cons: table = strAlphabet_rus_cons; break;
            default: table = strAlphabet_eng; break;
        }   //Выбираем таблицу для работы (Шифровник)


        int iLength = str.length(); //исходная длинна строки
        int ileft = iLength-1;   //левый указатель //идет с конца Source
        int iright = 0;                //правый указатель
        // iCount counts the first two table characters. Text with fewer than two of them is
        // returned unchanged, and otherwise iright starts on the second one.
        int iCount = 0; //счетчик найденных первых вхождений (если 2 - выходим)

        //ПОИСК
        while (iright<iLength && table.indexOf(str.charAt(iright))<0) { //поиск символа, содержащегося в таблице
            iright++;
        }
        if (iright<iLength && table.indexOf(str.charAt(iright))>=0) {
            iCount++;
            iright++;

            while (iright<iLength && table.indexOf(str.charAt(iright))<0) { //поиск символа, содержащегося в таблице
                iright++;
            }
            if (iright<iLength && table.indexOf(str.charAt(iright))>=0) {
                iCount++;

                if (2==iCount) {
                    // Decodes from the right. ileft walks the ciphertext backwards, copying
                    // non-table characters to the front of strTarget, while iright steps back in
                    // step with it and wraps to the end. For "cdf" with the English name table the
                    // key positions are 1, 0 and then 2, giving 'f'-'d' = 'c', 'd'-'c' = 'b' and
                    // 'c'-'c' = 'a', so "abc".
                    while (ileft >= 0) {
                        while (ileft<iLength && ileft>=0 && table.indexOf(str.charAt(ileft)) < 0) { //поиск символа, содержащегося в таблице
                            strTarget = str.charAt(ileft) + strTarget; //добавляем символ из сурса, если не нашли.
                            ileft--;
                        }                                                                   //потому что символ из нашего алфавита пропускаем и не добавляем.

                        while (iright>=0 && iright<iLength && table.indexOf(str.charAt(iright)) < 0){             //указатель правый идет с конца Target вне зависимости от того, нашелся
                            iright--;                                                       //символ или нет - строки равны по длине ->
                            if(iright<0) iright = iLength-1;                                //это одна строка действительно
                        }

                        if (ileft >=0 && ileft<iLength && table.indexOf(str.charAt(ileft)) >= 0 && iright>=0 && iright<iLength && table.indexOf(str.charAt(iright)) >= 0)
                        //если не ушли за границы и нашли символ из нашего алфавита
                        {
                            int num = table.indexOf(str.charAt(ileft));      //ПОЛУЧИЛИ ИЗ ТАБЛИЦЫ НОМЕР ЛЕВОГО найденного символа

                            // Keys at or left of ileft are read from the ciphertext, and keys to
                            // its right from the decoded suffix. This mirrors Tankette, which used
                            // plain keys ahead of i and encoded keys behind it.
                            if (iright <= ileft) {
                                num -= table.indexOf(str.charAt(iright));
                            } else {

                                int inversForTarg;
                                // strTarget holds the decoded characters from ileft+1 to the end,
                                // so the key lies that many places from its end. With 3
                                // characters, iright at 2 and "bc" decoded, the index is 2-(3-2) =
                                // 1, the 'c'.
                                inversForTarg = strTarget.length() - (str.length() - iright); //находим позицию правого найденного в таргете
                                num -= table.indexOf(strTarget.charAt(inversForTarg));
                            }

                            while (num<0) num +=table.length();
                            // Adding the table length undoes the wrap that Tankette applied, so
                            // the difference becomes a valid table index.
                            strTarget = table.charAt(num) + strTarget;
                            ileft--;
                            iright--;
                            if(iright<0) iright = iLength-1;
                        }
                        else break;
                    }
                    return strTarget+strFlexion; //возвращаем получившуюся расшифровку
                }
                else return str+strFlexion;
            }
            else return str+strFlexion;
        }
        else return str+strFlexion;
    }



    //Особенности русской фамилии: типичное окончание отрезается и не шифруется

    public String NamePrevCorrection (String str) //возвращает строку без окончания "ов/ев/ин/ко", "ский/ская" или "ова/ева/ина"
    {
        // Endings are matched case-sensitively in lowercase, so an ending written in capitals is
        // kept. A word ending in "ова" loses three letters, and callers recover the removed part
        // from the difference in length.
        String strCorrection;
        if (str.endsWith("ов") || str.endsWith("ев") || str.endsWith("ин") || str.endsWith("ко"))
            strCorrection = str.substring (0,str.length()-2);

        else if (str.endsWith("ский") || str.endsWith("ская"))
            strCorrection = str.substring (0,str.length()-4);

        else if (str.endsWith("ова") || str.endsWith("ева") || str.endsWith("ина"))
                strCorrection = str.substring (0,str.length()-3);

        else strCorrection = str;

        return strCorrection;
    }

    public int getAlphabetForName (String str)   //Выбор алфавита для имени
    // Если есть хоть одна русская строчная буква, вернем Рус, иначе Англ.
    {
        // Only lowercase Russian letters are checked, so an all-capital Russian word, or one with
        // no letter from that table, counts as English.
        for (int iIndex = 0; iIndex < str.length(); iIndex++)
        {
            if (-1!=strAlphabet_rus_name.indexOf(str.charAt(iIndex))) //если находим рус.буквы
                return iRus_name;
        }
        return iEng_name;
    }



    public String getCypheredName (String strName)
    {
        String strTemp = "";
        // The returned constant also serves as the Tankette table selector, since iRus_name and
        // iEng_name pick the name tables.
        int iAleph = getAlphabetForName(strName);
        String strFlexion = "";
        String cypherAlphabet;
        char flex;

        if (iRus_name == iAleph)    //имена на русском
        {
                    // For Russian names the ending that NamePrevCorrection removes stays in
                    // strFlexion and is appended after the cipher without change.
                    String strStem = NamePrevCorrection(strName);
                            strFlexion = strName.substring(strStem.length());
                            strName = strStem; // Отрезаем окончание

                    cypherAlphabet = strAlphabet_rus_name;
                    flex = strAlphabet_rus_vow.charAt(0);
        }

        else if (iEng_name == iAleph)
        {
            cypherAlphabet = strAlphabet_eng_name;
            flex = strAlphabet_eng_vow.charAt(0);
        }

        else if (Locale.ENGLISH != Locale.getDefault())
        {
            cypherAlphabet = strAlphabet_rus;
            flex = strAlphabet_rus_vow.charAt(0);
        }

        else
        {
           cypherAlphabet = strAlphabet_eng;
           flex = strAlphabet_eng_vow.charAt(0);
        }

        //CODE LOWER
        for (int i = 0; i<strName.length(); i++)
        {
            // Characters below flex count as capitals. Adding 32 turns an ASCII capital into its
            // lowercase letter, and only letters whose lowercase form is in the table are lowered.
            if (strName.charAt(i)<flex && -1 != cypherAlphabet.indexOf( (char)(strName.charAt(i)+32) ) )   //Если заглавная и ее строчная есть в алфавите
                strTemp = strTemp + (char)(strName.charAt(i)+32);   //Активируем нижний регистр
            else
                strTemp = strTemp + strName.charAt(i);
        }

        // Tankette pads short names, so its result can be longer than strName; the loop below
        // reads only the first strName.length() characters, which drops that padding.
        String str = Tankette (strTemp, iAleph);


        //CODE UPPER
        String strFinalCyp = "";
        for (int i = 0; i<strName.length(); i++) {
            // A capital is restored only where the original had a capital and the cipher character
            // is at or above flex. For "Abc" the cipher of "abc" is "cdf", and this loop gives
            // "Cdf".
            if (strName.charAt(i)<flex && str.charAt(i)>=flex && -1 != cypherAlphabet.indexOf( (char)(strName.charAt(i)+32) ) )   //Если в исходной была заглавная из алфавита
                strFinalCyp = strFinalCyp + (char)(str.charAt(i)-32);   //Активируем верхний регистр
            else
                strFinalCyp = strFinalCyp + str.charAt(i);
        }

        return strFinalCyp+strFlexion;
    }


    public String getDecypheredName (String strCypName)
    {
        int iAleph = getAlphabetForName(strCypName);
        String strFlexion = "";
        String cypherAlphabet;
        char flex;
        String strTemp;

        if (iRus_name == iAleph)    //имена на русском
        {
            // The ending is cut from the ciphered name by the same NamePrevCorrection rules and
            // reattached unchanged.
            strTemp = NamePrevCorrection(strCypName);
            strFlexion = strCypName.substring(strTemp.length());
            strCypName = strTemp; // Отрезаем окончание

            cypherAlphabet = strAlphabet_rus_name;
            flex = strAlphabet_rus_vow.charAt(0);
        }

        else if (iEng_name == iAleph)
        {
            cypherAlphabet = strAlphabet_eng_name;
            flex = strAlphabet_eng_vow.charAt(0);
        }

        else
        {
            cypherAlphabet = strAlphabet_eng;
            flex = strAlphabet_eng_vow.charAt(0);
        }

        //CODE LOWER
        strTemp = "";
        for (int i = 0; i<strCypName.length(); i++)
        {
            if (strCypName.charAt(i)<flex && -1 != cypherAlphabet.indexOf( (char)(strCypName.charAt(i)+32) ) )   //Если заглавная и ее строчная есть в алфавите
                strTemp = strTemp + (char)(strCypName.charAt(i)+32);   //Активируем нижний регистр
            else
                strTemp = strTemp + strCypName.charAt(i);
        }

        // Capitals are restored from the positions of capitals in the ciphered name, so "Cdf"
        // decodes to "Abc".
        String str = FromTankette(strTemp, iAleph);

        //CODE upper
        String strFinalCyp = "";
        for (int i = 0; i< str.length(); i++)
        {
            if (strCypName.charAt(i)<flex && str.charAt(i)>=flex && -1 != cypherAlphabet.indexOf( (char)(strCypName.charAt(i)+32) ) )   //Если в исходной была заглавная из алфавита
                strFinalCyp = strFinalCyp + (char)(str.charAt(i)-32);   //Активируем верхний регистр
            else
                strFinalCyp = strFinalCyp + str.charAt(i);
        }


        return strFinalCyp+strFlexion;
    }


    // used for too long 4-5 signs digits after point
    static float rounding(float f)
    {
        // Rounds to one decimal place with DecimalFormat's default half-even rounding. The default
        // locale may print a comma, which is swapped for '.' so Float.parseFloat accepts it;
        // 3.14159f gives "3.1" and then 3.1f.
        DecimalFormat decimal = new DecimalFormat("#.#");
        String strF = decimal.format(f);
        int index = strF.indexOf('.');
        if (-1==index) index = strF.indexOf(',');

        if (-1!=index)
            strF = strF.substring(0,index) + "." + strF.substring(index+1);

        return Float.parseFloat(strF);
    }


    public static String roundDecimals (double d, int afterComma) {

        // Zero returns "0" directly, without formatting.
        if (0 != d) {

            //Formating numbers
            int iN;
            String table;

            //adding '.'
            table = "#.";

            //adding '####'
            for (iN = 1; iN <= afterComma; iN++)
                table = table + "#";
            // With afterComma of 0 or less no '#' follows the point, so the pattern becomes "#"
            // and the value is rounded to a whole number.
            if (table.endsWith("."))
                table = "#";

            DecimalFormat dFormat = new DecimalFormat(table);


            String strD;
            try {
                // Where the locale prints '.', the formatted text parses and is replaced by
                // Double's own string. That string may add ".0", as 3 becomes "3.0", or switch to
                // exponent form, as 150000000 becomes "1.5E8".
                table = "" + Double.valueOf(dFormat.format(d));
            } catch (NumberFormatException nfe) {
                // A comma separator makes parsing fail, so the text is fixed by hand: the comma
                // becomes '.', extra fraction digits are cut and a trailing point is dropped.
                strD = "" + dFormat.format(d);
                if (-1 != strD.indexOf(',')) {
                    strD = strD.substring(0, strD.indexOf(',')) + '.' + strD.substring(strD.indexOf(',') + 1);
                }

                //Если цифр после запятой больше afterComma
                if (-1 != strD.indexOf('.')) {
                    if (strD.length() > strD.indexOf('.') + afterComma + 1) {
                        strD = strD.substring(0, strD.indexOf('.') + afterComma + 1);
                    }
                }

                if (strD.endsWith("."))
                    strD = strD.substring(0, strD.length() - 1);

                table = strD;
            }



            //Если число вышло с длинной мантиссой
            int iAfterComma = 0;
            // This step only changes exponent strings: iN ends just past the last kept fraction
            // digit, and the part from 'E' is reattached. 123456789 with afterComma 2 comes out as
            // "1.23456789E8" and becomes "1.23E8"; with afterComma 0 it becomes "1E8", because the
            // point is dropped too.
            iN = table.indexOf('.');

            //сколько цифр после запятой и в научной нотации
            //убрать e если оно есть
            int indexEnd = table.indexOf('E');
            if (-1 == indexEnd) indexEnd = table.length();

            //the count starts after the point, so iN ends past the last digit kept
            if (-1 != iN) {
                for (iN++; iN < indexEnd && iAfterComma < afterComma; iN++) iAfterComma++;
            }


            // When the fraction has fewer than afterComma digits the text is returned as it is, so
            // "1.5E8" stays unchanged for afterComma 2.
            if (iAfterComma == afterComma && iN >= 0 && iN <= indexEnd) {
                if (indexEnd < table.length()) {
                    table =
                            table.substring(0, (0 < afterComma) ? iN : iN - 1) + table.substring(indexEnd);
                    return table;
                } else
                    table = table.substring(0, indexEnd);


            }

            return table;
        }

        return "0";
    }


    //  =================== возвращалка ориентации экрана
    static Activity unwrap(Context context) {
        // Peels ContextThemeWrapper layers until an Activity is found. A chain that ends in
        // neither makes the cast throw ClassCastException, so callers must pass a context that
        // leads to an Activity.
        while (!(context instanceof Activity) && context instanceof ContextThemeWrapper) {
            context = ((ContextThemeWrapper) context).getBaseContext();
        }

        return (Activity)context;
    }

    public static int getScreenOrientation(Context ctx){
        Activity act = unwrap(ctx);
        int orientation;
        // Orientation comes from the default display's current width and height: equal sides count
        // as square, and otherwise the shorter side decides between portrait and landscape.
        Display getOrient = act.getWindowManager().getDefaultDisplay();
        if(getOrient.getWidth()==getOrient.getHeight()){
            orientation = Configuration.ORIENTATION_SQUARE;
        } else{
            if(getOrient.getWidth() < getOrient.getHeight()){
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }



    //Кликабельный span, передающий нажатие слушателю
    static class InternalURLSpan extends ClickableSpan {
        /**
         * Every click on the span goes to this listener, which the span adds no behavior to.
         */
        View.OnClickListener mListener;
        public InternalURLSpan(View.OnClickListener listener) {
            mListener = listener;
        }
        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }
    }

    //for getting an html link
    public static SpannableString addLink (final Context context, String strHtml) {
        // The HTML is parsed once, and a single InternalURLSpan is laid over the whole text, so a
        // click anywhere in it runs the listener; span is final so the listener can read its
        // URLSpans when clicked.
        final SpannableString span = new SpannableString(Html.fromHtml(strHtml));
        span.setSpan(new InternalURLSpan(new View.OnClickListener() {
            @Override
            public void onClick(View widget) {

                Intent intentLink = new Intent(context, postView.class);
                // The first URLSpan from the parsed HTML supplies the "mail" extra for postView,
                // with "dontAdd" set to true; if the HTML held no link, no activity is started.
                URLSpan[] urls = span.getSpans(0, span.length(), URLSpan.class);
                if (urls != null && urls.length > 0) {
                    intentLink.putExtra("mail", urls[0].getURL());
                    intentLink.putExtra("dontAdd",true);
                    context.startActivity(intentLink);
                }

            }
        }), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }



}//CLASS END
