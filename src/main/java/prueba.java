import java.io.IOException;

import sun.misc.BASE64Decoder;

/**
 * Decodifica un texto en base64 y muestra sus primeros 8 bytes en hexadecimal.
 */
  public class prueba {
     public static void main(String s[])
     {
       String encodedString =
            "O3g+rDoG18s=";
       BASE64Decoder decoder = new BASE64Decoder();
       byte[] result = null;
       try {
           // On IOException result stays null; the loop below is still reached.
           result=decoder.decodeBuffer(encodedString);
       } catch (IOException e) {
           e.printStackTrace();
       }
       String orgString = "";
       // Reads exactly 8 bytes, so a shorter decoded result or a failed decode leaves result short
       // or null and this throws.
       for (int j = 0; j < 8; j++) {
         // los bytes negativos se extienden a "ffffffxx"; se toman los dos ultimos digitos
         if (result[j] < 0)
           orgString +=
               Integer.toHexString(result[j]).substring(6);
         else
           orgString += Integer.toHexString(0x100 | result[j]).substring(1);
       }
         System.out.println(orgString);
       
}
  }
